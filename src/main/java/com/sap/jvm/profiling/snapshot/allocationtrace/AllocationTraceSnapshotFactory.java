/*
 * Loads the class-and-stack statistic implementations by fully qualified class name through
 * reflection and returns them as interfaces, so callers see only the interface types. Any failure
 * to load, find a constructor, construct or cast is logged through Trace and rethrown wrapped in a
 * RuntimeException.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateClassAndStackStatistic;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Constructor;

public final class AllocationTraceSnapshotFactory {
    public static ClassAndStackStatistic createClassAndStackStatistic(ProfilingSession session) {
        try {
            Class<?> impl = Class.forName("com.sap.jvm.profiling.snapshot.impl.allocationtrace.ClassAndStackStatisticImpl");
            // The implementation must declare a constructor that takes exactly one
            // ProfilingSession.
            Constructor c = impl.getDeclaredConstructor(ProfilingSession.class);
            return (ClassAndStackStatistic)c.newInstance(session);
        } catch (Exception e) {
            Trace.error("Cannot get implementation", e);
            throw new RuntimeException(e);
        }
    }
    public static CreateClassAndStackStatistic createClassAndStackStatisticElement() {
        try {
            Class<?> impl = Class.forName("com.sap.jvm.profiling.snapshot.impl.allocationtrace.ClassAndStackStatisticElementImpl");
            // Needs a no-argument constructor, and the instance must implement
            // CreateClassAndStackStatistic or the cast fails.
            Constructor c = impl.getDeclaredConstructor();
            return (CreateClassAndStackStatistic)c.newInstance();
        } catch (Exception e) {
            Trace.error("Cannot get implementation", e);
            throw new RuntimeException(e);
        }
    }
}
