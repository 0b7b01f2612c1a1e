package com.sap.jvm.profiling.api;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.profiling.ProfilingFactory;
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

/**
 * Specification of what trace is enabled.
 */
public abstract class ProfilingTraceSpec {
    /**
     * Default value of the annotation filter.
     */
    public static final String DEFAULT_ANNOTATION_FILTER = null;



    /**
     * Memory command factory.
     */
    protected final static MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();

    /**
     * Method command factory.
     */
    protected final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

    /**
     * Synchronization command factory.
     */
    protected final static SynchronizationCommandFactory syncCmdFactory = ProfilingFactory.createSynchronizationCommandFactory();

    /**
     * IO command factory.
     */
    protected final static IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();

    /**
     * Network command factory.
     */
    protected final static NetworkCommandFactory netCmdFactory = ProfilingFactory.createNetworkCommandFactory();

    /**
     * Thread command factory.
     */
    protected final static ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();



    /**
     * The used annotation filters.
     */
    protected final Map<ThreadAnnotationKey, String> annotationFilters = new HashMap<ThreadAnnotationKey, String>();



    /**
     * Package-private, subclasses create the enable and disable command.
     */
    ProfilingTraceSpec() {
    }


    /**
     * Gets the annotation filter.
     * 
     * @param key
     *            the key for which the filter is requested
     * @return the filter
     */
    public String getAnnotationFilter(ThreadAnnotationKey key) {
        // A null key is rejected here rather than being passed on to the map lookup.
        if (key == null) {
            throw new IllegalArgumentException("The parameter \"key\" is null.");
        }

        // Returns null both when no filter was ever set for the key and when it was cleared with
        // null, "*" or "**".
        return annotationFilters.get(key);
    }

    /**
     * Sets an annotation filter. To disable the annotation, it is allowed to use <code>*</code>/<code>**</code> as annotation filter. This is the same as <code>null</code>.
     * 
     * @param key
     *            the thread annotation key
     * @param value
     *            the option value. <code>*</code> and <code>**</code> is the same as <code>null</code>.
     * @throws IllegalArgumentException
     *             in case of illegal parameters
     */
    public void setAnnotationFilter(ThreadAnnotationKey key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("The parameter \"key\" is null.");
        }

        // The old entry is removed first, so that a wildcard or null clears any earlier filter
        // instead of leaving it in force.
        annotationFilters.remove(key);
        // "*", "**" and null all mean "no filter": the key stays absent from the map and
        // getAnnotationFilter returns null for it.
        if ((value == null) || value.equals("*") || value.equals("**")) {
            return;
        }
        annotationFilters.put(key, value);
    }

    /**
     * Gets the needed capabilities which is required for the profiling traces.
     * 
     * @return the needed capabilities
     */
    public abstract ProfilingCapabilities[] getNeededCapabilities();

    /**
     * Determines if the specific annotation trace is supported.
     * 
     * @return <code>true</code> if all requested capabilities are supported, otherwise <code>false</code>
     */
    public boolean isSupported() {

        // A spec whose capability array is empty counts as supported, because the loop never runs.
        ProfilingCapabilities[] caps = getNeededCapabilities();

        // verify that all capabilities are supported!
        for (ProfilingCapabilities cap : caps) {
            if (VmProfiling.isSupported(cap) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the filter that is handed to enable commands; returns null rather than an empty
     * ThreadFilter when no annotation filter is set.
     */
    ThreadFilter createThreadFilter() {
        if ((null == annotationFilters) || annotationFilters.isEmpty()) {
            return null;
        }

        ThreadFilter retValue = new ThreadFilter();
        for (Map.Entry<ThreadAnnotationKey, String> entry : annotationFilters.entrySet()) {
            // The map key is passed on as its string form from getKey(); each entry becomes one
            // annotation filter on the same ThreadFilter.
            retValue.filterAnnotation(entry.getKey().getKey(), entry.getValue());
        }

        return retValue;
    }

    static List<RequestedMethodParameter> convertParameters(List<MethodParameterSpec> params) {

        // Null and empty input both give null, not an empty list.
        if ((null == params) || params.isEmpty()) {
            return null;
        }

        List<RequestedMethodParameter> retValue = new ArrayList<RequestedMethodParameter>(params.size());

        for (MethodParameterSpec param : params) {
            retValue.add(convertParameter(param));
        }

        return retValue;
    }

    private static RequestedMethodParameter convertParameter(MethodParameterSpec param) {

        // The parameter must not be null; each of its fields is copied one to one, and only the
        // include type is mapped to the response enum.
        return new RequestedMethodParameter(param.getName(), param.getDescription(), param.getMethod(), param.getIndex(), convertIncludeType(param.getIncludeType()), param.getModifiers());
    }

    private static MethodParameterIncludeType convertIncludeType(IncludeType type) {

        // A null type fails in the switch with a NullPointerException. An unknown value hits the
        // default: it raises AssertionError when assertions are enabled, and otherwise returns
        // null.
        switch (type) {
        case INCLUDE_OVERWRITTEN:
            return MethodParameterIncludeType.INCLUDE_OVERWRITTEN;

        case NOT_OVERWRITTEN:
            return MethodParameterIncludeType.NOT_OVERWRITTEN;

        case ONLY_DECLARED_CLASS:
            return MethodParameterIncludeType.ONLY_DECLARED_CLASS;

        default:
            assert (false);
            return null;
        }
    }


    // ******************************************
    // Internal stuff for controller.
    // ******************************************

    abstract Command getEnableCommand();

    abstract Command getDisableCommand();
}
