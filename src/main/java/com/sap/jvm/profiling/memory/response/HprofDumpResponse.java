package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface represents the <code>Response</code> for
 * <code>Hprof</code> command.
 * </p>
 */
public interface HprofDumpResponse extends Response {

    /**
     * <p>
     * Returns the name of the entity (file) to which the profiling results were
     * written.
     * </p>
     * 
     * @return the name of the entity (file) to which the profiling results were
     *         written
     */
    String getName();

    /**
     * <p>
     * Returns whether the HPROF dump includes add-ons.
     * </p>
     * 
     * @return true, if the HPROF dump includes add-ons.
     */
    boolean includesAddons();

    /**
     * <p>
     * Returns whether the HPROF dump ensured IDs for all objects.
     * </p>
     * 
     * @return true, if the HPROF dump has ensured IDs for all objects.
     */
    boolean ensuredIdsForAllObjects();

    /**
     * <p>
     * Returns whether the HPROF dump performed a GC before taking the snapshot.
     * </p>
     * 
     * @return true, if the HPROF dump performed a GC.
     */
    boolean forceGcRequested();

}
