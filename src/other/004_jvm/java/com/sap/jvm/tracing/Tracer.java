/*
 * Contract for a per-component tracer as returned by TracerFactory.get, with an on-state query,
 * its context and four overloads each for debug, tr, warn and error.
 */
package com.sap.jvm.tracing;

public interface Tracer {

    /**
     * TracerFactory.get reads this to decide whether a component's ".trace" property still needs
     * to switch it on.
     */
    public boolean on();

    public Object context();

    public void debug(String message);

    public void debug(String message, Throwable cause);

    public void debug(String messageFormat, Object... args);

    public void debug(String messageFormat, Throwable cause, Object... args);

    public void tr(String message);

    public void tr(String message, Throwable cause);

    public void tr(String messageFormat, Object... args);

    public void tr(String messageFormat, Throwable cause, Object... args);

    public void warn(String message);

    public void warn(String message, Throwable cause);

    public void warn(String messageFormat, Object... args);

    public void warn(String messageFormat, Throwable cause, Object... args);

    public void error(String message);

    public void error(String message, Throwable cause);

    public void error(String messageFormat, Object... args);

    public void error(String messageFormat, Throwable cause, Object... args);
}
