/*
 * Declares the same card and soft reference counters as GcEventCmsAbortablePrecleaning, although
 * neither interface extends the other.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsPrecleaning extends GcEventConcurrentPhase {

    public long getNrOfCardsCleaned();

    public int getSoftReferencesFoundInPreprocessing();

    public int getDeadSoftReferencesFoundInPreprocessing();

    public int getSoftReferencesResurrectedInPreprocessing();

}
