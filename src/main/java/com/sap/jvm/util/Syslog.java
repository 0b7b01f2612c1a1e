/*
 * Forwards a message to the delegate logger in the jdk ext util package, turning two flags into
 * one severity.
 */
package com.sap.jvm.util;

/**
 * @deprecated use com.sap.jdk.ext.util.Syslog instead
 */
@Deprecated
public final class Syslog {

    private Syslog() {
    }

    public static void logUser(boolean isError, boolean isWarning, String component, String msg) {

        // Error wins over warning; both flags false gives Info.
        com.sap.jdk.ext.util.Syslog.log(isError ?
                com.sap.jdk.ext.util.Syslog.Severity.Error:
                isWarning ?
                        com.sap.jdk.ext.util.Syslog.Severity.Warning:
                        com.sap.jdk.ext.util.Syslog.Severity.Info,
                component,
                msg);
    }
}
