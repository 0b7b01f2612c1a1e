package com.sap.jdk.ext.util;

import com.sap.jdk.ext.WithJDKExtNativeLib;

import java.util.Objects;

/**
 * Interface to logging facilities of the O/S.
 */
public final class Syslog extends WithJDKExtNativeLib {
    
    /**
     * Severity level.
     */
    // Numbers co-ordinated with native code.
    public enum Severity {
        /** Error level. */
        Error(0),
        /** Warning level. */
        Warning(1),
        /** Info level. */
        Info(2);
        /**
         * These numbers are what log0 receives as sev. Reordering the constants does not change
         * them, but editing a number does.
         */
        private final int sev;
        Severity(int s) {
            this.sev = s;
        }
    }

    /**
     * Logs a message on the system event log/syslog according to the specified
     * severity.
     * @param severity The severity to log.
     * @param component The component creating the message.
     * @param message The message to log.
     * @throws NullPointerException If called with a <code>null</code>
     *         argument.
     */
    public static void log(final Severity severity, 
                           final String component, final String message) {
        Objects.requireNonNull(component, "Component is null");
        Objects.requireNonNull(message, "Message is null");
        // A null severity also fails here, with NullPointerException when reading sev, after
        // component and message were checked.
        log0(severity.sev, component, message);
    }

    /**
     * sev is the plain int from Severity, not the enum.
     */
    private static native void log0(int sev, String component, String message);

    private Syslog() {
        super();
        // Not used.
    }

}
