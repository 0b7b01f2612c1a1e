package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.snapshot.Snapshot;

/**
 * The minimum available data (besides the snapshots of monitor blocks).  
 */

public interface ClsSnapshot extends Snapshot {


    /**
     * Returns the number of loaded classes.
     * 
     * @return The number of loaded classes.
     */
    public long getNrOfClasses();


    /**
     * Returns the number of class objects.
     * 
     * @return The number of class objects.
     */
    public long getNrOfClassObjects();


    /**
     * Returns the GC number of that snapshot.
     * 
     * @return The GC number of that snapshot.
     */
    public long getGCNr();


    /**
     * Returns class informations for the young generation.
     * 
     * @return The class informations for the young generation. That might be unavailable because of some
     *         mysterious reason.
     */
    public YoungGenClassStatistic getYoungGenClassStatistic();


    /**
     * Returns class informations for the old generation.
     * 
     * @return The class informations for the old generation. That might be unavailable because of some
     *         mysterious reason.
     */
    public OldGenClassStatistic getOldGenClassStatistic();


    /**
     * Returns class informations for the perm generation.
     * 
     * @return The class informations for the perm generation. That might be unavailable because of some
     *         mysterious reason.
     */
    public PermGenClassStatistic getPermGenClassStatistic();


    /**
     * Returns the number of bytes in use in the young generation for this snapshot.
     */
    public long getUsedBytesInYoungGen();


    /**
     * Returns the number of bytes in use in the old generation for this snapshot.
     */
    public long getUsedBytesInOldGen();


    /**
     * Returns the number of bytes in use in the perm generation for this snapshot.
     */
    public long getUsedBytesInPermGen();
}
