package com.sap.jvm.profiling.memory.event;

/**
 * Phases 1 to 4 are mark, compute new locations, adjust references and compact, in that order.
 * Each phase reports wall-clock duration and CPU time separately, both in nanoseconds. With
 * several threads, CPU time can exceed duration; for example, 4 threads busy for 10 ms give about
 * 40 ms CPU.
 */
public interface GcEventG1ParallelFullGc extends GcEventGenerational {
    /**
     * Soft references only cleared if scavenge failed or with @-XX:+ScavengeBeforeFullGC|
     * 
     * @return true, if soft references were cleared otherwise not.
     */
    boolean isClearSoftRefs();

    /**
     * @return The number of GC threads
     */
    int getNrOfThreads();

    /**
     * Time spend marking live objects, in nanoseconds.
     * 
     * @return phase duration in nanoseconds
     */
    long getPhase1Duration();

    /**
     * Time spend marking live objects, in nanoseconds.
     * 
     * @return phase CPU time in nanoseconds
     */
    long getPhase1CpuTime();

    /**
     * Time spent computing new object locations, in nanoseconds.
     * 
     * @return phase duration in nanoseconds
     */
    long getPhase2Duration();

    /**
     * Time spent computing new object locations, in nanoseconds.
     * 
     * @return phase CPU time in nanoseconds
     */
    long getPhase2CpuTime();

    /**
     * Time spent adjusting references to point to the new location of objects, in nanoseconds.
     * 
     * @return phase duration in nanoseconds
     */
    long getPhase3Duration();

    /**
     * Time spent adjusting references to point to the new location of objects, in nanoseconds.
     * 
     * @return phase CPU time in nanoseconds
     */
    long getPhase3CpuTime();

    /**
     * Time spent compacting the heap, in nanoseconds.
     * 
     * @return phase duration in nanoseconds
     */
    long getPhase4Duration();

    /**
     * Time spent compacting the heap, in nanoseconds.
     * 
     * @return phase CPU time in nanoseconds
     */
    long getPhase4CpuTime();
}
