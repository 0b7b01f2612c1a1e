package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the Strings stored in an LJP recording.
 *
 */
public interface StringManager {
    /**
     * Intern a string.
     *
     * @param string
     *            to intern
     * @return interned string corresponding to input string, possibly a new string
     */
    public UTF8String intern(String string);

    /**
     * Intern a string.
     *
     * @param buffer
     *            with UTF8 encoded string to intern
     * @return interned string corresponding to input buffer, possibly a new string
     */
    public UTF8String intern(byte[] buffer);

    /**
     * Intern a string.
     *
     * @param string to intern
     * @return interned string corresponding to input string, possibly a new string
     */
    public UTF8String intern(UTF8String string);

    /**
     * Create a string without interning.
     *
     * @param string to create
     * @return corresponding string
     */
    public UTF8String create(String string);

    /**
     * Create a string without interning.
     *
     * @param buffer with UTF8 encoded string to create
     * @return corresponding string
     */
    public UTF8String create(byte[] buffer);

    /**
     * Create an empty string.
     *
     * @return empty string
     */
    public UTF8String getEmptyString();

    /**
     * Create a special "inlined away" string.
     *
     * @return string to use for inlined away
     */
    public UTF8String getInlinedAway();

    /**
     * Create a special "no stack" string.
     *
     * @return string to use for no stack
     */
    public UTF8String getNoStack();

    /**
     * Create a special "<default>" string.
     *
     * @return string to use for default package
     */
    public UTF8String getDefaultPackage();

    /**
     * Create a special "root" string.
     *
     * @return string to use for root package
     */
    public UTF8String getRootPackage();

    /**
     * Returns the number of interned strings.
     *
     * @return the number of interned strings
     */
    public int getNrOfInternedStrings();
}
