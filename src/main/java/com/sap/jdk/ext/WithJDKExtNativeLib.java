/*
 * Loads the native library once, when the class is initialized, so the native methods of every
 * subclass are bound before use; a missing library is ignored, and those methods fail only when
 * called.
 */
package com.sap.jdk.ext;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Base class of the classes with native methods of the JDK extensions: loading this class loads
 * their native library once. Where the library is not present (a JVM without the extensions),
 * loading does not fail; the native methods then throw UnsatisfiedLinkError when called.
 */
public class WithJDKExtNativeLib {

    /** Whether the JVM runs on Windows, where some of the functions do not exist. */
    protected static final boolean onWindows = AccessController.doPrivileged(
            (PrivilegedAction<Boolean>) () -> System.getProperty("os.name", "").startsWith("Windows"));

    static {
        // doPrivileged lets the library load succeed under a security manager even if less trusted
        // code further down the stack triggered class initialization.
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            try {
                System.loadLibrary("sapjdkext");
            } catch (UnsatisfiedLinkError e) {
                // not a JVM with the JDK extensions
            }
            return null;
        });
    }

    /**
     * Protected, so only subclasses are created, and creating any of them first runs the static
     * load above.
     */
    protected WithJDKExtNativeLib() {
    }
}
