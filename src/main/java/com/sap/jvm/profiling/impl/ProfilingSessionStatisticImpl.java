package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.ProfilingSessionStatistic;

/**
 * The statistic counters of a profiling session.
 */
public final class ProfilingSessionStatisticImpl implements ProfilingSessionStatistic
{
	/** Number of defined annotations. */
	private final int nrOfAnnotationDefinitions;

	/** Number of defined method parameter specifications. */
	private final int nrOfSpecs;

	/** Number of defined method parameter definition sets. */
	private final int nrOfDefinitionSets;

	/**
	 * Initialize counters.
	 * @param nrOfAnnotationDefinitions number of defined annotations
	 * @param nrOfSpecs number of defined method parameter specifications
	 * @param nrOfDefinitionSets number of defined method parameter definition sets
	 */
	public ProfilingSessionStatisticImpl(final int nrOfAnnotationDefinitions,
			final int nrOfSpecs, final int nrOfDefinitionSets)
	{
		// Counts are stored as given with no range check, so negative values pass through
		// unchanged.
		this.nrOfAnnotationDefinitions = nrOfAnnotationDefinitions;
		this.nrOfSpecs = nrOfSpecs;
		this.nrOfDefinitionSets = nrOfDefinitionSets;
	}

	@Override
	public int getNrOfAnnotationDefinitions()
	{
		return nrOfAnnotationDefinitions;
	}

	@Override
	public int getNrOfMethodParameterSpecifications()
	{
		// This getter returns the field named nrOfSpecs.
		return nrOfSpecs;
	}

	@Override
	public int getNrOfMethodParameterDefinitionSets()
	{
		return nrOfDefinitionSets;
	}

}
