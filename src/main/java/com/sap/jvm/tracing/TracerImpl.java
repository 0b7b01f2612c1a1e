/*
 * Sends trace calls for one component and an optional context to TracerFactory.doTrace, and drops
 * debug and info calls unless a per-instance flag is set. The flag is changed by turnOn, turnOff
 * and setTraceLevel. Each public overload builds its message in one of three ways: formatting it
 * with java.util.Formatter, calling a Supplier, or reading it from a Throwable. It then passes it
 * to one of two private traceImpl methods, which forward severity, component, context, cause and
 * message. The info, Supplier and Throwable-first overloads delegate to the debug, tr, warn and
 * error overloads, so each level's gate sits in those base methods.
 */
package com.sap.jvm.tracing;

import java.util.Formatter;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Tracer bound to one component and context. It starts off. Only debug and tr check the switch;
 * warn and error always reach TracerFactory.
 */
final class TracerImpl implements Tracer {

    /**
     * Pattern matching in turnOn and turnOff runs against this name, and every doTrace call
     * forwards it.
     */
    private final String component;

    /**
     * Null when the one-argument constructor was used; it is forwarded to doTrace as given.
     */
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
        // matches() needs the full string, so the pattern "net" does not match component
        // "net.http", but "net.*" does.
        if (p.matcher(component).matches()) {
            isOn = true;
        }
    }

    public void turnOff(Pattern p) {
        // Same full-match rule as turnOn, so only a pattern that matches this exact name clears
        // the flag.
        if (p.matcher(component).matches()) {
            isOn = false;
        }
    }

    @Override
    public void error(String message) {
        traceImpl(TraceLevel.ERROR, message);
    }

    @Override
    public void error(String message, Throwable cause) {
        traceImpl(TraceLevel.ERROR, cause, message);
    }

    public void error(String messageFormat, Object... args) {
        // Formatting always runs here because error is not gated, so a bad format string throws
        // even when the tracer is off.
        String msg = format(messageFormat, args);
        traceImpl(TraceLevel.ERROR, msg);
    }

    public void error(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceLevel.ERROR, cause, msg);
    }

    @Override
    public boolean on() {
        // Callers can check this before building an expensive message themselves.
        return isOn;
    }

    @Override
    public Object context() {
        return context;
    }

    public void debug(String message) {
        if (isOn) {
            traceImpl(TraceLevel.DEBUG, message);
        }
    }

    @Override
    public void debug(String message, Throwable cause) {
        if (isOn) {
            traceImpl(TraceLevel.DEBUG, cause, message);
        }
    }

    @Override
    public void debug(String messageFormat, Object... args) {
        // Formatting happens only after the check, so a disabled tracer does no formatting work.
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceLevel.DEBUG, msg);
        }
    }

    @Override
    public void debug(String messageFormat, Throwable cause, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceLevel.DEBUG, cause, msg);
        }
    }

    /**
     * Traces at INFO severity.
     */
    public void tr(String message) {
        if (isOn) {
            traceImpl(TraceLevel.INFO, message);
        }
    }

    public void tr(String message, Throwable cause) {
        if (isOn) {
            traceImpl(TraceLevel.INFO, cause, message);
        }
    }

    @Override
    public void tr(String messageFormat, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceLevel.INFO, msg);
        }
    }

    @Override
    public void tr(String messageFormat, Throwable cause, Object... args) {
        if (isOn) {
            String msg = format(messageFormat, args);
            traceImpl(TraceLevel.INFO, cause, msg);
        }
    }

    @Override
    public void warn(String message) {
        traceImpl(TraceLevel.WARN, message);
    }

    @Override
    public void warn(String message, Throwable cause) {
        traceImpl(TraceLevel.WARN, cause, message);
    }

    @Override
    public void warn(String messageFormat, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceLevel.WARN, msg);
    }

    @Override
    public void warn(String messageFormat, Throwable cause, Object... args) {
        String msg = format(messageFormat, args);
        traceImpl(TraceLevel.WARN, cause, msg);
    }

    /**
     * Format errors throw IllegalFormatException to the caller, including from warn and error,
     * which are never gated.
     */
    private static String format(String format, Object[] args) {
        // The no-argument Formatter writes into its own StringBuilder and uses the default locale,
        // so locale-sensitive conversions such as "%,d" depend on the JVM's default format locale.
        Formatter formatter = new Formatter();
        formatter.format(format, args);
        String ret = formatter.toString();
        formatter.close();
        return ret;
    }

    private void traceImpl(TraceLevel severity, Throwable cause, String message) {
        // The only call into TracerFactory for calls that carry a cause; the two-argument form
        // below passes a null cause instead.
        TracerFactory.doTrace(severity, component, context, cause, message);
    }

    private void traceImpl(TraceLevel severity, String message) {
        TracerFactory.doTrace(severity, component, context, null, message);
    }

    // The members of the current Tracer interface. The on/off switch stands for the level: on
    // lets debug and tr (info) through, warn and error always pass. Location types are kept but
    // not reported.

    private LocationType debugLocationType = LocationType.NONE;
    private LocationType infoLocationType = LocationType.NONE;
    private LocationType warnLocationType = LocationType.NONE;
    private LocationType errorLocationType = LocationType.NONE;

    @Override
    public TraceLevel getTraceLevel() {
        // Only two levels can come back, so after setTraceLevel(x), getTraceLevel returns DEBUG or
        // WARN rather than necessarily x.
        return isOn ? TraceLevel.DEBUG : TraceLevel.WARN;
    }

    @Override
    public void setTraceLevel(TraceLevel level) {
        // The whole level collapses into the boolean that level.info() returns; a null level
        // throws NullPointerException.
        isOn = level.info();
    }

    @Override
    public LocationType getDebugLocationType() {
        return debugLocationType;
    }

    @Override
    public void setDebugLocationType(LocationType type) {
        debugLocationType = type;
    }

    @Override
    public LocationType getInfoLocationType() {
        return infoLocationType;
    }

    @Override
    public void setInfoLocationType(LocationType type) {
        infoLocationType = type;
    }

    @Override
    public LocationType getWarnLocationType() {
        return warnLocationType;
    }

    @Override
    public void setWarnLocationType(LocationType type) {
        warnLocationType = type;
    }

    @Override
    public LocationType getErrorLocationType() {
        return errorLocationType;
    }

    @Override
    public void setErrorLocationType(LocationType type) {
        errorLocationType = type;
    }

    @Override
    public void setLocationType(LocationType type) {
        // Overwrites all four per-level settings at once, so any earlier per-level setting is
        // lost.
        debugLocationType = type;
        infoLocationType = type;
        warnLocationType = type;
        errorLocationType = type;
    }

    @Override
    public void debug(Supplier<String> supplier) {
        // The supplier is called only when the flag is set, so a disabled tracer never builds the
        // message.
        if (isOn) {
            debug(supplier.get());
        }
    }

    @Override
    public void debug(Throwable throwable) {
        // getMessage is called before the gate, so a null throwable throws NullPointerException
        // even when off. A throwable with no message passes a null message on.
        debug(throwable.getMessage(), throwable);
    }

    @Override
    public void debug(Throwable throwable, String message) {
        // Only the argument order changes; gating happens in debug(String, Throwable).
        debug(message, throwable);
    }

    @Override
    public void debug(Throwable throwable, Supplier<String> supplier) {
        if (isOn) {
            debug(supplier.get(), throwable);
        }
    }

    @Override
    public void debug(Throwable throwable, String messageFormat, Object... args) {
        // Resolves to debug(String, Throwable, Object...), which formats only after the flag
        // check.
        debug(messageFormat, throwable, args);
    }

    @Override
    public void info(String message) {
        // info maps onto tr, so these calls trace at INFO severity and share the tr gate.
        tr(message);
    }

    @Override
    public void info(Supplier<String> supplier) {
        if (isOn) {
            tr(supplier.get());
        }
    }

    @Override
    public void info(String messageFormat, Object... args) {
        // args is already an Object[], so this binds to tr(String, Object...) rather than
        // tr(String, Throwable).
        tr(messageFormat, args);
    }

    @Override
    public void info(Throwable throwable) {
        // As in debug(Throwable), getMessage runs before the gate, and a null message is passed
        // through.
        tr(throwable.getMessage(), throwable);
    }

    @Override
    public void info(Throwable throwable, String message) {
        tr(message, throwable);
    }

    @Override
    public void info(Throwable throwable, Supplier<String> supplier) {
        if (isOn) {
            tr(supplier.get(), throwable);
        }
    }

    @Override
    public void info(Throwable throwable, String messageFormat, Object... args) {
        // Binds to tr(String, Throwable, Object...), which formats only when on.
        tr(messageFormat, throwable, args);
    }

    @Override
    public void warn(Supplier<String> supplier) {
        // warn is not gated, so the supplier is always called, unlike in the debug and info
        // Supplier overloads.
        warn(supplier.get());
    }

    @Override
    public void warn(Throwable throwable) {
        // A null throwable throws here, and a throwable without a message traces a null message.
        warn(throwable.getMessage(), throwable);
    }

    @Override
    public void warn(Throwable throwable, String message) {
        warn(message, throwable);
    }

    @Override
    public void warn(Throwable throwable, Supplier<String> supplier) {
        warn(supplier.get(), throwable);
    }

    @Override
    public void warn(Throwable throwable, String messageFormat, Object... args) {
        warn(messageFormat, throwable, args);
    }

    @Override
    public void error(Supplier<String> supplier) {
        // error is never gated, so the supplier runs on every call.
        error(supplier.get());
    }

    @Override
    public void error(Throwable throwable) {
        // A null throwable throws NullPointerException before anything is traced.
        error(throwable.getMessage(), throwable);
    }

    @Override
    public void error(Throwable throwable, String message) {
        error(message, throwable);
    }

    @Override
    public void error(Throwable throwable, Supplier<String> supplier) {
        error(supplier.get(), throwable);
    }

    @Override
    public void error(Throwable throwable, String messageFormat, Object... args) {
        // Reorders to error(String, Throwable, Object...), which formats unconditionally.
        error(messageFormat, throwable, args);
    }
}
