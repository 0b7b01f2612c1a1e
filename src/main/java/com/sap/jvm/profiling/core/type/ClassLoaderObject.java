package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.SessionAssociated;

/**
 * Represents a class loader used by profiled threads and callstacks/contexts.
 *
 */
public interface ClassLoaderObject extends SessionAssociated {
    /**
     * Returns true if this is the bootstrap class loader.
     *
     * @return true if this is the bootstrap class loader
     */
    public abstract boolean isBootstrapClassLoader();

    /**
     * Returns true if this is the "no stack" entry.
     *
     * @return true if this is the "no stack" entry
     */
    public abstract boolean isNoStack();

    /**
     * Returns true if this is the entry for inlined methods.
     *
     * @return true if this is the entry for inlined methods
     */
    public abstract boolean isInlinedAway();

    /**
     * Returns the class object for the class loader class.
     *
     * @return the class object for the class loader class
     */
    public abstract ClassObject getClassObject();

    /**
     * Returns the id of the class loader object in the dump.
     *
     * @return the id of the class loader object in the dump
     */
    public abstract long getId();

    /**
     * Returns the index of the class loader object.
     *
     * @return the index of the class loader object
     */
    public abstract int getIndex();

    /**
     * Return the number of parent class loaders.
     *
     * @return the number of parent class loaders
     */
    public abstract int getNrOfParents();

    /**
     * Return the parent class loader with the given index.
     *
     * @param idx
     *            the index of the parent class loader to be returned
     * @return the parent class loader with the given index
     */
    public abstract ClassLoaderObject getParent(final int idx);

    /**
     * Return the number of URLs of the class loader object.
     *
     * @return the number of URLs of the class loader object
     */
    public abstract int getNrOfURLs();

    /**
     * Returns the URL string for the URL with the given index.
     *
     * @param idx
     *            the index of the URL to return
     * @return the URL string for the URL with the given index
     */
    public abstract String getURLString(final int idx);

    /**
     * Returns the short, shortened URL string for the URL with the given index.
     *
     * @param idx
     *            the index of the URL to return
     * @return the short, shortened URL string for the URL with the given index
     */
    public abstract String getShortURLString(final int idx);

    /**
     * Returns a list of all URLs separated by two spaces.
     *
     * @return a list of all URLs separated by two spaces
     */
    public abstract String getURLs();

    /**
     * Returns the full name of the class loader consisting of its class name plus ID.
     *
     * @return the full name of the class loader
     */
    public abstract String getName();

    /**
     * @return the short, formatted name of the class loader, ie. without URLs and parents
     */
    public abstract String getDisplayName();

    /**
     * Returns the creation time of the class loader, or 0 if the creation time is unknown.
     *
     * @return the creation time of the class loader, or 0 if the creation time is unknown
     */
    public abstract long getCreationTime();

    /**
     * Returns true if both class loader object have the same, full name.
     *
     * @param o
     *            the class loader object to be compared with
     * @return true if both class loader object have the same, full name
     */
    public abstract boolean hasSameName(final ClassLoaderObject o);

    /**
     * Compares this class loader object with o by their full name ignoring case differences. Return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0
     * if both are equal.
     *
     * @param o
     *            the class loader object to be compared with
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both are equal
     */
    public abstract int compareToIgnoreCase(final ClassLoaderObject o);

    /**
     * Compares this class loader object with o by their index. Return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both are equal.
     *
     * @param o
     *            the class loader object to be compared with
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both are equal
     */
    public abstract int compareByIndex(final ClassLoaderObject o);

    /**
     * Number of dependency entries of this class loader. The index for getDependency is expected
     * to run from 0 to this count minus one, matching the count/index pairs used for parents and
     * URLs.
     */
    public int getNrOfDependencies();

    /**
     * Returns the dependency at idx as a string, where idx is in the range given by
     * getNrOfDependencies.
     */
    public String getDependency(final int idx);
}
