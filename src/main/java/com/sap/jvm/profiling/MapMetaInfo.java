package com.sap.jvm.profiling;

/**
 * Some statistics for a mapping information of a profiling session to support
 * user interface (for instance for a {@link MapEvent} once a session map is
 * available.
 */
public class MapMetaInfo {

    /**
     * Plain public fields with no checks; readMapInfo receives an instance as its modifiable meta
     * information.
     */
    public int nrOfClassLoaders;
    public int nrOfClasses;
    public int nrOfMethods;
    public int nrOfStackTraces;
    public int nrOfAnnotationDefinitions;
    public int nrOfSpecs;
    public int nrOfDefinitionSets;
    public long nrOfHeartBeatPackets;
    public boolean hasGcStatistic;
    public int nrOfHostnames;
    public int nrOfServices;
    public String defaultTimeZone;
    public String userTimeZone;
}
