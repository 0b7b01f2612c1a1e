package com.sap.jvm.profiling.core.type;

/**
 * Interface for package names, optionally including all sub packages.
 *
 */
public interface PackageName {
    /**
     * Returns the name of the package.
     *
     * @return the name of the package
     */
    public UTF8String getName();

    /**
     * Returns true if the package name includes all its sub packages.
     *
     * @return true if the package name includes all its sub packages
     */
    public boolean includesSubPackages();

    /**
     * Compares this package name to the given package.
     *
     * @param o
     *            the package name to compare against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o are equal
     */
    public int compareTo(final PackageName o);

    /**
     * Returns true if the given package name matches this one.
     *
     * @param o
     *            the package name to be tested
     * @return true if the given package name matches this one
     */
    public boolean matches(final PackageName o);

    /**
     * Returns the package name including all sub packages of this package name.
     *
     * @return the package name including all sub packages of this package name
     */
    public PackageName asPackageWithSubPackages();

    /**
     * Retrieves the parent package of this package.
     *
     * @return the parent package of this package
     */
    public PackageName getParentPackage();

    /**
     * Returns true if this is the default "no package" name.
     *
     * @return true if this is the default "no package" name
     */
    public boolean isDefaultPackage();

    /**
     * Returns true if this is the root package name.
     *
     * @return true if this is the root package name
     */
    public boolean isRootPackage();

    /**
     * Returns true if this is the inlined away package name.
     *
     * @return true if this is the inlined away package name
     */
    public boolean isInlinedAway();

    /**
     * Returns true if this is the "no stack" package name.
     *
     * @return true if this is the "no stack" package name
     */
    public boolean isNoStack();
}
