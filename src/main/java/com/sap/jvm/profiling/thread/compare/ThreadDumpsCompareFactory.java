/*
 * Each call to create loads a fixed implementation class by name and instantiates it through its
 * no-argument constructor.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.tracing.Trace;

public final class ThreadDumpsCompareFactory {

    private static final String IMPLEMENTATION_CLASS =
            "com.sap.jvm.profiling.impl.thread.compare.ThreadDumpsCompareImpl";

    public static ThreadDumpsCompare create() {
        final ThreadDumpsCompare factory;
        try {
            final Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
            factory = (ThreadDumpsCompare)clazz.newInstance();
        } catch (final Exception ex) {
            Trace.error(ex.getMessage(), ex);
            throw new InternalError();
        }

        return factory;
    }
}
