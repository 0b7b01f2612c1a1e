package com.sap.jvm.tracing;

import java.util.Formatter;
import java.util.regex.Pattern;

/**
 * Tracer bound to one component and context. It starts off. Only debug and tr check the switch;
 * warn and error always reach TracerFactory.
 */
final class TracerImpl implements Tracer {

    private final String component;

    private final Object context;

    /**
     * Volatile because turnOn/turnOff run under the factory lock, while trace calls read it
     * without any lock.
     */
    private volatile boolean isOn;

    public TracerImpl(String component) {
        this(component, null);
    }

    public TracerImpl(String component, Object context) {
        this.component = component;
        this.context = context;
    }

    /**
     * The whole component name must match. A non-matching pattern leaves the state unchanged
     * instead of turning it off.
     */
    public void turnOn(Pattern p) {
        if (p.matcher(component).matches()) {
            isOn = true;
        }
    }

    public void turnOff(Pattern p) {
        if (p.matcher(component).matches()) {
            isOn = false;
        }
    }

    @Override
    public void error(String message) {
        traceImpl(TraceListener.ERROR, message);
    }

    @Override
    public void error(String message, Throwable cause) {
        traceImpl(TraceListener.ERROR, cause, message);
    }

    public void error(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.ERROR, msg);
    }

    public void error(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.ERROR, cause, msg);
    }

    @Override
    public boolean on() {
        return isOn;
    }

    @Override
    public Object context() {
        return context;
    }

    public void debug(String message) {
        if (isOn) {
            traceImpl(TraceListener.DEBUG, message);
        }
    }

    @Override
    public void debug(String message, Throwable cause) {
        if (isOn) {
            traceImpl(TraceListener.DEBUG, cause, message);
        }
    }

    @Override
    public void debug(String messageFormat, Object... args) {
        // Formatting happens only after the check, so a disabled tracer does no formatting work.
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceListener.DEBUG, msg);
        }
    }

    @Override
    public void debug(String messageFormat, Throwable cause, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceListener.DEBUG, cause, msg);
        }
    }

    /**
     * Traces at INFO severity.
     */
    public void tr(String message) {
        if (isOn) {
            traceImpl(TraceListener.INFO, message);
        }
    }

    public void tr(String message, Throwable cause) {
        if (isOn) {
            traceImpl(TraceListener.INFO, cause, message);
        }
    }

    @Override
    public void tr(String messageFormat, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceListener.INFO, msg);
        }
    }

    @Override
    public void tr(String messageFormat, Throwable cause, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceListener.INFO, cause, msg);
        }
    }

    @Override
    public void warn(String message) {
        traceImpl(TraceListener.WARNING, message);
    }

    @Override
    public void warn(String message, Throwable cause) {
        traceImpl(TraceListener.WARNING, cause, message);
    }

    @Override
    public void warn(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.WARNING, msg);
    }

    @Override
    public void warn(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceListener.WARNING, cause, msg);
    }

    /**
     * Format errors throw IllegalFormatException to the caller, including from warn and error,
     * which are never gated.
     */
    private static String format(String format, Object[] args) {
        Formatter formatter = new Formatter();
        formatter.format(format, args);
        String ret = formatter.toString();
        formatter.close();
        return ret;
    }

    private void traceImpl(int severity, Throwable cause, String message) {
        TracerFactory.doTrace(severity, component, context, cause, message);
    }

    private void traceImpl(int severity, String message) {
        TracerFactory.doTrace(severity, component, context, null, message);
    }
}
