package com.sap.jvm.profiling;

/**
 * A profiling session statistic holds the number of events of some certain important event types.
 */
public interface ProfilingSessionStatistic {

    /**
     * @return Number of annotation definition events registered so far.
     */
    public int getNrOfAnnotationDefinitions();

    /**
     * @return Number of method parameter specification events registered so far.
     */
    public int getNrOfMethodParameterSpecifications();

    /**
     * @return Number of method parameter definition sets registered so far.
     */
    public int getNrOfMethodParameterDefinitionSets();
}
