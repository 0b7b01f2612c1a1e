/*
 * Checked exception whose message JvmProf prints before the usage text.
 */
package com.sap.jvm.tools.profiling.jvmprof;

public final class IllegalCommandLineArgumentsException extends Exception {
    public IllegalCommandLineArgumentsException(String message) {
        super(message);
    }
}
