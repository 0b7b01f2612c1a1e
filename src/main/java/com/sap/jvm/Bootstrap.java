package com.sap.jvm;

/**
 * This class allows bootstrapping the SAP JVM extensions. It provides methods
 * for enabling and for querying whether these extensions are available.
 *
 * Interfaces to native JVM functionality which has been previously implemented
 * in native libraries and enabled during the bootstrap of this API are now
 * available via {@link com.sap.jvm.APIFactory}.
 */
@Deprecated
public final class Bootstrap {

    /**
     * Indicates whether the selected JVM is lower than Java 9.
     */
    private static final boolean jdkLt9;

    /**
     * Initialize the static variable {@link #jdkLt9}.
     */
    static {
        String java_ver = System.getProperty("java.version");
        int java_major = 0;

        // Only the text before the first dot counts. For example, "1.8.0_292" gives "1", "17.0.2"
        // gives "17", and "9" has no dot and is kept whole.
        int firstDotNdx = java_ver.indexOf('.');
        // The check is greater than zero, so a string with a leading dot is left whole and then
        // fails to parse.
        if (firstDotNdx > 0) {
            java_ver = java_ver.substring(0, firstDotNdx);
        }

        try {
            java_major = Integer.parseInt(java_ver);
        } catch (NumberFormatException nfe) {
            // An unparsable value such as "11-ea" leaves the major version at 0, which counts as
            // below 9.
            ;
        }

        // Old "1.x" version strings give a major version of 1, so they count as below 9, just as
        // intended.
        jdkLt9 = java_major < 9;
    }

    /**
     * Checks whether the SAP JVM extensions are available.
     *
     * @return true if the bootstrap was successful and the extensions are
     *              available
     *
     * @deprecated Use {@link com.sap.jvm.Capabilities#isAvailable()}
     */
    @Deprecated
    public static boolean areExtensionsAvailable()
    {
        return Capabilities.isAvailable();
    }

    /*
     * Same as areExtensionsAvailable
     */
    @Deprecated
    public static boolean areToolsExtensionsAvailable()
    {
        return Capabilities.isAvailable();
    }

    /**
     * The extensions are now always enabled. That is the bootstrap is
     * now failing entirely, if some element is missing and returns
     * always {@code true}.
     *
     * @return always {@code true}
     */
    @Deprecated
    public static boolean enableExtensions()
    {
        return true;
    }


    /**
     * Since Java 9 there is no more separate tool part. For all Java versions lower
     * than 9 the call will be forwarded to the regular
     * {@link APIFactory#enableToolsExtensions()} method. For Java 9+ this method
     * does not do anything.
     *
     * @return the result of the {@link APIFactory#enableToolsExtensions()}
     *         method call. Always returns {@code true} for Java 9+.
     *
     * @deprecated Use {@link #enableExtensions}
     */
    @Deprecated
    public static boolean enableToolsExtensions()
    {
        // From version 9 upward the provider is never asked, so this returns true even when no
        // provider is loaded.
        return jdkLt9 ? APIFactory.enableToolsExtensions() : true;
    }

    /**
     * Since the JAR Path doesn't exists anymore, this method returns always
     * null.
     *
     * @return always {@code null}
     *
     * @deprecated Use {@link #getToolsExtensionsJarPath()}
     */
    @Deprecated
    public static String getExtensionsJarPath()
    {
        // This ignores the provider entirely and never returns anything but null.
        return null;
    }

    /**
     * Forwards the call to the regular
     * {@link com.sap.jvm.APIFactory#getToolsExtensionsJarPath()} method.
     *
     * @return the result of {@link com.sap.jvm.APIFactory#getToolsExtensionsJarPath()}
     *
     * @deprecated Use {@link APIFactory#getToolsExtensionsJarPath}
     */
    @Deprecated
    public static String getToolsExtensionsJarPath()
    {
        return APIFactory.getToolsExtensionsJarPath();
    }
}
