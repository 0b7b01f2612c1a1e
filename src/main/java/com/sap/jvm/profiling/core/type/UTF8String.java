package com.sap.jvm.profiling.core.type;

/**
 * Represents a string only backed by bytes in UTF8-Format.
 *
 */
public interface UTF8String extends Comparable<UTF8String> {
    /**
     * Returns the UTF8 encoded bytes.
     *
     * @return underlying byte buffer
     */
    public abstract byte[] getBytes();

    /**
     * Direct access to the underlying buffer.
     *
     * @param index
     *            position of the byte of interest
     * @return byte at given position
     * @throws IndexOutOfBoundsException
     *             if index is not valid
     */
    public abstract byte get(final int index);

    /**
     * Returns true if this UTF8 String contains the given string.
     *
     * Notice: contains does not decode UTF8!! It is a byte search
     *
     * @param seq
     *            sequence of chars to search for
     * @return if seq found
     */
    public abstract boolean contains(final UTF8String seq);

    /**
     * Returns true if given Buffer is non-ascii.
     *
     * @return if string is not ascii
     */
    public abstract boolean isNonAscii();

    /**
     * Searches for b.
     *
     * @param b
     *            byte to search for
     * @return index or -1
     */
    public abstract int indexOf(final byte b);

    /**
     * Searches for b including fromIndex.
     *
     * @param b
     *            byte to search for
     * @param fromIndex
     *            index to start the search at
     * @return index or -1
     */
    public abstract int indexOf(final byte b, final int fromIndex);

    /**
     * Searches for b.
     *
     * @param b
     *            byte to search for
     * @return index or -1
     */
    public abstract int lastIndexOf(final byte b);

    /**
     * Searches for b including fromIndex.
     *
     * @param b
     *            byte to search for
     * @param fromIndex
     *            index to start the search at
     * @return index or -1
     */
    public abstract int lastIndexOf(final byte b, final int fromIndex);

    /**
     * Substitute byte old by byte n.
     *
     * @param old
     *            byte to be replaced
     * @param n
     *            replacement byte
     * @return string with the bytes replaced
     */
    public abstract UTF8String replace(final byte old, final byte n);

    /**
     * Create sub string.
     *
     * @param beginIndex first byte index of the sub string
     * @param endIndex byte index after the end of the sub string
     * @return the sub string
     */
    public abstract UTF8String substring(final int beginIndex, final int endIndex);

    /**
     * Returns true if this string has no bytes.
     *
     * @return true if this string is empty
     * @see java.lang.String#isEmpty()
     */
    public abstract boolean isEmpty();

    /**
     * Returns the String's length in bytes (not chars).
     *
     * @return number of bytes in underlying byte buffer
     */
    public abstract int length();

    /**
     * Tests if this string starts with the specified prefix.
     *
     * @param prefix the prefix.
     * @return <code>true</code> if this <code>UTF8String</code> object starts with the specified prefix; <code>false</code> otherwise.
     */
    public abstract boolean startsWith(final UTF8String prefix);

    /**
     * Tests if this string end with the specified suffix.
     *
     * @param suffix the suffix.
     * @return <code>true</code> if this <code>UTF8String</code> object end with the specified suffix; <code>false</code> otherwise.
     */
    public abstract boolean endsWith(UTF8String suffix);

    /**
     * Compares two string lexicographically ignoring case differences.
     *
     * @param anotherString the String to be compared.
     * @return a negative integer, zero, or a positive integer as this object is lexicographically less than, equal to, or greater than the argument.
     */
    public abstract int compareToIgnoreCase(UTF8String anotherString);

    /**
     * Compares two string lexicographically ignoring case differences used for case-insensitive ordering.
     *
     * @param anotherString the String to be compared.
     * @return a negative integer, zero, or a positive integer as this object is lexicographically less than, equal to, or greater than the argument.
     */
    public abstract int compareForCaseInsenstiveOrder(UTF8String anotherString);
}
