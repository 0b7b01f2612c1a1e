/*
 * A concurrent-phase event that adds a long count of cleaned cards and three int soft reference
 * counters from preprocessing.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsAbortablePrecleaning extends GcEventConcurrentPhase {
    public long getNrOfCardsCleaned();

    public int  getSoftReferencesFoundInPreprocessing();

    public int  getDeadSoftReferencesFoundInPreprocessing();

    public int  getSoftReferencesResurrectedInPreprocessing();

}
