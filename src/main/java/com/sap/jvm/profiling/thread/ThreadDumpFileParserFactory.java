package com.sap.jvm.profiling.thread;

import com.sap.jvm.tracing.Trace;

/**
 * This class is the thread dump parser factory. The factory has to be used to
 * create a thread dump parser instance.
 */
public final class ThreadDumpFileParserFactory {

    /**
     * Implementation class.
     */
    private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.profiling.impl.thread.parser.ThreadDumpFileParserImpl";

    /**
     * Creates a thread dump parser instance.
     * 
     * @return thread dump parser instance
     */
    public static ThreadDumpFileParser create() {
        // The implementation is loaded by name, so this package holds no compile-time reference to
        // it. The class needs a public no-argument constructor.
        try {
            Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);

            return (ThreadDumpFileParser) clazz.newInstance();
        } catch (Exception ex) {
            // Every failure, whether a missing class, an inaccessible constructor or a wrong type,
            // is logged and then surfaced as InternalError.
            Trace.error(ex.getMessage(), ex);
            throw new InternalError();
        }
    }
}
