package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.SessionAssociated;

/**
 * Instances of this class represent methods/bytecode index pairs.
 *
 */
public interface MethodLocation extends SessionAssociated {
    /**
     * Returns the associated method.
     *
     * @return the associated method
     */
    public abstract MethodObject getMethod();

    /**
     * Returns the line number of this method location.
     *
     * @return the line number of this method location
     */
    public abstract int getLineNumber();

    /**
     * Returns the index of the method location in the dump.
     *
     * @return the index of the method location in the dump
     */
    public abstract int getIndex();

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
     * Returns the method location of this method without line number.
     *
     * @return the method location of this method without line number
     */
    public abstract MethodLocation getMethodLocationWithoutLineNr();

    /**
     * Compares this method location with o by method name and line number. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have the
     * same method name and line number.
     *
     * @param o
     *            the method location to be compared against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have the same method name and line number
     */
    public abstract int compareTo(final MethodLocation o);

    /**
     * Compares this method location with o by method name and line number. Ignores case differences for the compare. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is
     * larger than o, and 0 if both have the same method name and line number.
     *
     * @param o
     *            the method location to be compared against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have the same method name and line number
     */
    public abstract int compareToIgnoreCase(final MethodLocation o);

    /**
     * Compares this method location with o by method index and line number. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have the
     * same index.
     *
     * @param o
     *            the method location to be compared against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have the same index
     */
    public abstract int compareByMethodIndexAndLineNr(final MethodLocation o);
}
