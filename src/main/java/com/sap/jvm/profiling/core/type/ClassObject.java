package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.SessionAssociated;

/**
 * Represents either a Java class or a profiling class.
 *
 */
public interface ClassObject extends SessionAssociated {
    /**
     * Returns the id of the class object in the dump.
     *
     * @return the id of the class object in the dump
     */
    public abstract long getId();

    /**
     * Return the index of this class in the dump's class set.
     *
     * @return the index of this class in the dump's class set
     */
    public abstract int getIndex();

    /**
     * Returns true if this is an internal (synthetic) class.
     *
     * @return true if this is an internal (synthetic) class
     */
    public abstract boolean isInternalClass();

    /**
     * Returns true if this is a primitive class.
     *
     * @return true if this is a primitive class
     */
    public abstract boolean isPrimitive();

    /**
     * Returns true if this is the "synthetic" class representing JavaScript functions.
     *
     * @return true if this is the "synthetic" class representing JavaScript functions
     */
    public abstract boolean isSyntheticJavaScriptClass();

    /**
     * Returns true if this is the entry for "no stack" frames.
     *
     * @return true if this is the entry for "no stack" frames
     */
    public abstract boolean isNoStack();

    /**
     * Returns true if this is the entry for inlined methods.
     *
     * @return true if this is the entry for inlined methods
     */
    public abstract boolean isInlinedAway();

    /**
     * Returns true if this is an array class.
     *
     * @return true if this is an array class
     */
    public abstract boolean isArrayClass();

    /**
     * Retrieves the array dimension of an array class, or returns 0 if this is not an array class.
     *
     * @return the array dimension of an array class, or returns 0 if this is not an array class
     */
    public abstract int getArrayDimension();

    /**
     * Returns the class name as string.
     *
     * @return the class name as string
     */
    public abstract String getName();

    /**
     * Returns the class name as UTF8 string.
     *
     * @return the class name as UTF8 string
     */
    public abstract UTF8String getNameUTF();

    /**
     * Returns the package name as string.
     *
     * @return the package name as string
     */
    public abstract String getPackageName();

    /**
     * Returns the package for the class.
     *
     * @return The package for the class
     */
    public abstract PackageName getPackage();

    /**
     * Returns the package name as UTF8 string.
     *
     * @return the package name as UTF8 string
     */
    public abstract UTF8String getPackageNameUTF();

    /**
     * Returns the fully qualified class name (package name + class name).
     *
     * @return the fully qualified class name (package name + class name)
     */
    public abstract String getFullName();

    /**
     * For array classes: returns the base class.
     *
     * @return the base class for an array class, or the super class for a non-array class
     */
    public abstract NonArrayClassObject getSuperClass();

    /**
     * Returns the associated class loader object.
     *
     * @return The associated class loader object
     */
    public abstract ClassLoaderObject getClassLoader();

    /**
     * Returns true if this class and the given class are in the same package.
     *
     * @param o
     *            the class object to test against
     * @return true if this class and the given class are in the same package
     */
    public abstract boolean isInSamePackage(final ClassObject o);

    /**
     * Compares this class object with o in a lexicographical way. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o have the
     * same name.
     *
     * @param o
     *            the class object to compare against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o have the same name
     */
    public abstract int compareTo(final ClassObject o);

    /**
     * Compares this class object with o in a lexicographical way, ignoring case. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o
     * have the same name when ignoring case.
     *
     * @param o
     *            the class object to compare against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o have the same name when ignoring case
     */
    public abstract int compareToIgnoreCase(final ClassObject o);

    /**
     * Compares this class object with o by the index of the class in the class set. Returns a value less than 0 if this's index is smaller than o's index, a value larger than 0 if this is larger than o,
     * and 0 if both have the same index.
     *
     * @param o
     *            the class object to compare against
     * @return a value less than 0 if this's index is smaller than o's index, a value larger than 0 if this is larger than o, and 0 if both have the same index
     */
    public abstract int compareByIndex(final ClassObject o);

    /**
     * Retrieves the byte size of a non-array class object. Retrieves the byte size of an array class object.
     *
     * @return the byte size of a non-array class object, or the byte size of an array class object
     */
    public abstract int getWordSize();
}
