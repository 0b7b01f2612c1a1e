/*
 * Base class for trace specs. It holds each spec's thread-annotation filters, plus static command
 * factories that subclasses use to build the enable and disable commands that ProfilingRunImpl
 * sends. createThreadFilter turns the filter map into a ThreadFilter, and convertParameters maps
 * public MethodParameterSpec lists to RequestedMethodParameter objects for method commands. The
 * package-private constructor keeps subclasses inside this package.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.api.IncludeType;
import com.sap.jvm.profiling.api.MethodParameterSpec;
import com.sap.jvm.profiling.api.ProfilingTraceSpecImplInterface;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProfilingTraceSpecImpl implements ProfilingTraceSpecImplInterface {

    /**
     * The factories are created once and shared by all subclasses and instances.
     */
    protected static final MemoryCommandFactory memCmdFactory =
        ProfilingFactory.createMemoryCommandFactory();

    protected static final MethodCommandFactory methodCmdFactory =
        ProfilingFactory.createMethodCommandFactory();

    protected static final SynchronizationCommandFactory syncCmdFactory =
        ProfilingFactory.createSynchronizationCommandFactory();

    protected static final IOCommandFactory ioCmdFactory =
        ProfilingFactory.createIOCommandFactory();

    protected static final NetworkCommandFactory netCmdFactory =
        ProfilingFactory.createNetworkCommandFactory();

    protected static final ThreadCommandFactory threadCmdFactory =
        ProfilingFactory.createThreadCommandFactory();

    /**
     * Maps each key to its filter value; a key that is absent is not filtered, and "*" or "**" is
     * never stored.
     */
    protected final Map<ThreadAnnotationKey, String> annotationFilters =
        new HashMap<ThreadAnnotationKey, String>();

    @Override
    public String getAnnotationFilter(final ThreadAnnotationKey key) {
        if(key == null) {
            throw new IllegalArgumentException("The parameter \"key\" is null.");
        }
        return annotationFilters.get(key);
    }

    @Override
    public void setAnnotationFilter(final ThreadAnnotationKey key, final String value) {
        if(key == null) {
            throw new IllegalArgumentException("The parameter \"key\" is null.");
        }
        // Removing first means null, "*" or "**" clears an earlier filter: setting "app" and then
        // "**" for a key leaves that key unfiltered.
        annotationFilters.remove(key);
        if(value != null &&
           !value.equals("*") &&
           !value.equals("**")) {
            annotationFilters.put(key, value);
        }
    }

    @Override
    public boolean hasAnnotationFilters() {
        // True once at least one key holds a stored filter value.
        return annotationFilters != null && !annotationFilters.isEmpty();
    }

    ProfilingTraceSpecImpl() {
    }

    ThreadFilter createThreadFilter() {
        // Returns null rather than an empty filter when no annotation is restricted.
        if(annotationFilters == null || annotationFilters.isEmpty()) {
            return null;
        }
        final ThreadFilter retValue = new ThreadFilter();

        for(final Map.Entry<ThreadAnnotationKey, String> entry : annotationFilters.entrySet()) {
            // Each stored entry adds one annotation condition, keyed by the value of the key's
            // getKey().
            retValue.filterAnnotation(entry.getKey().getKey(), entry.getValue());
        }

        return retValue;
    }

    static List<RequestedMethodParameter> convertParameters(final List<MethodParameterSpec> params) {
        // A null or empty list yields null, not an empty list.
        if(params == null || params.isEmpty()) {
            return null;
        }

        // The result is presized and keeps the order of the input.
        final List<RequestedMethodParameter> retValue = new ArrayList<RequestedMethodParameter>(
                params.size());

        for(final MethodParameterSpec param : params) {
            retValue.add(convertParameter(param));
        }

        return retValue;
    }

    private static RequestedMethodParameter convertParameter(final MethodParameterSpec param) {
        // Copies the fields one by one; only the include type needs translating to the
        // method-response enum.
        return new RequestedMethodParameter(
                param.getName(),
                param.getDescription(),
                param.getMethod(),
                param.getIndex(),
                convertIncludeType(param.getIncludeType()),
                param.getModifiers()
        );
    }

    private static MethodParameterIncludeType convertIncludeType(final IncludeType type) {
        // A null type throws NullPointerException in this enum switch; the default branch fails
        // the assertion when assertions are enabled, and otherwise returns null.
        switch(type) {
            case INCLUDE_OVERWRITTEN: return MethodParameterIncludeType.INCLUDE_OVERWRITTEN;
            case NOT_OVERWRITTEN:     return MethodParameterIncludeType.NOT_OVERWRITTEN;
            case ONLY_DECLARED_CLASS: return MethodParameterIncludeType.ONLY_DECLARED_CLASS;
            default:
                assert false;
                return null;
        }
    }

    /**
     * Subclasses supply this; ProfilingRunImpl sends it from start(trace) or enableTrace, and
     * holds the matching getDisableCommand result for disableTrace.
     */
    abstract Command getEnableCommand();

    abstract Command getDisableCommand();
}
