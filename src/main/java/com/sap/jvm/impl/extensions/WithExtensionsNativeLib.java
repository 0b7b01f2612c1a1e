/*
 * Loads the "sapext" native library once, inside a privileged block, while the class initializes.
 * Subclasses and callers of the empty load method start that initialization before they use native
 * methods.
 */
package com.sap.jvm.impl.extensions;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class WithExtensionsNativeLib {
    static {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() {
                    System.loadLibrary("sapext");
                    return null;
                }
            });
        }catch(PrivilegedActionException e) {
            e.printStackTrace();
        }
    }
    /**
     * Has an empty body; calling it forces class initialization, so the static loader has run by
     * the time it returns.
     */
    public static void load(){
    }
}
