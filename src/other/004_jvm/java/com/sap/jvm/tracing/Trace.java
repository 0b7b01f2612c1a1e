/*
 * Static entry points that send debug, warning and error messages under the fixed component
 * "generic" with no context. Each level has four overloads: plain message, message with a cause,
 * and formatted versions of both, which first build the text with java.util.Formatter. All of them
 * end in TracerFactory.doTrace, so with no listeners registered the output goes to standard error.
 */
package com.sap.jvm.tracing;

import java.util.Formatter;

public final class Trace {

    public static void debug(String message) {
        traceImpl(TraceListener.DEBUG, message);
    }

    public static void debug(String message, Throwable cause) {
        traceImpl(TraceListener.DEBUG, cause, message);
    }

    /**
     * Uses Formatter syntax, e.g. ("%d of %d", 3, 5) gives "3 of 5"; a malformed format throws
     * before anything is traced.
     */
    public static void debug(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.DEBUG, msg);
    }

    /**
     * The cause is passed separately and is not one of the format arguments.
     */
    public static void debug(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.DEBUG, cause, msg);
    }

    public static void warn(String message) {
        traceImpl(TraceListener.WARNING, message);
    }

    public static void warn(String message, Throwable cause) {
        traceImpl(TraceListener.WARNING, cause, message);
    }

    public static void warn(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.WARNING, msg);
    }

    public static void warn(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.WARNING, cause, msg);
    }

    public static void error(String message) {
        traceImpl(TraceListener.ERROR, message);
    }

    public static void error(String message, Throwable cause) {
        traceImpl(TraceListener.ERROR, cause, message);
    }

    public static void error(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.ERROR, msg);
    }

    public static void error(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.ERROR, cause, msg);
    }

    private static String format(String format, Object[] args) {
        Formatter formatter = new Formatter();
        formatter.format(format, args);
        // The text must be read before close, since toString on a closed Formatter throws
        // FormatterClosedException.
        String ret = formatter.toString();
        formatter.close();
        return ret;
    }

    private static void traceImpl(int severity, Throwable cause, String message) {
        TracerFactory.doTrace(severity, "generic", null, cause, message);
    }

    private static void traceImpl(int severity, String message) {
        TracerFactory.doTrace(severity, "generic", null, null, message);
    }
}
