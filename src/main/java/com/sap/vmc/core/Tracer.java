package com.sap.vmc.core;

/**
 * Writes trace messages of one component. Levels: 1 error, 2 normal, 3 extensive; a message is
 * written when its level is at most the tracer's current level.
 */
@Deprecated
public interface Tracer {

    /** Traces an error (level 1) with its throwable. */
    void error(String message, Throwable throwable);

    /** Traces an error (level 1). */
    void error(String message);

    void trace(int level, String message, Throwable throwable);

    void trace(int level, String message);

    /** Traces at the normal level (2). */
    void trace(String message, Throwable throwable);

    /** Traces at the normal level (2). */
    void trace(String message);

    /** Traces a throwable that was caught. */
    void catching(Throwable throwable);

    /** Traces a throwable that is about to be thrown. */
    void throwing(Throwable throwable);

    boolean isErrorLogged();

    boolean isExtensiveLogged();

    boolean isNormalLogged();
}
