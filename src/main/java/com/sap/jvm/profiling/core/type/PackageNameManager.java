package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the PackageNames stored in a dump.
 *
 */
public interface PackageNameManager {
    /**
     * Returns the PackageName object for the given name.
     *
     * @param name
     *            the package name to be looked up
     * @param includeSubPackages
     *            true if the package name includes also all sub packages
     * @return the PackageName object for the given name
     */
    public abstract PackageName getPackageName(final UTF8String name, final boolean includeSubPackages);

    /**
     * Returns the PackageName object for "no package".
     *
     * @return the PackageName object for "no package"
     */
    public abstract PackageName getNoPackageName();

    /**
     * Returns the PackageName object for "inlined away".
     *
     * @return the PackageName object for "inlined away"
     */
    public abstract PackageName getInlinedAwayPackageName();

    /**
     * Returns the PackageName object for the root package.
     *
     * @return the PackageName object for the root package
     */
    public abstract PackageName getRootPackageName();

    /**
     * Returns the PackageName object for the default package.
     *
     * @return the PackageName object for the default package
     */
    public abstract PackageName getDefaultPackageName();
}
