/*
 * Answers feature queries for a profiling connection by comparing the negotiated protocol version
 * against a fixed minimum for each feature, and carries the peer's system information alongside.
 * Minimums range from 0.3 for adaptive allocation tracing up to 1.4 for loader creation times,
 * additional class and method attributes, and annotation thread filters.
 */
package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.event.SystemInfo;

public class ProfilingCapabilitiesImpl
	implements ProfilingCapabilities
{
	private final ProfilingVersion version;
	private final SystemInfo systemInfo;
	
	public ProfilingCapabilitiesImpl( ProfilingVersion version, SystemInfo systemInfo )
	{
		this.version = version;
		this.systemInfo = systemInfo;
	}
	
	@Override
	public boolean hasClassStatistic()
	{
		// Requires version 1.0 or newer. For example, a 0.3 peer reports adaptive allocation
		// tracing but not class statistics.
		return this.version.isAtLeast( 1, 0 );
	}

	@Override
	public boolean hasThreadStateSampling()
	{
		return this.version.isAtLeast( 1, 0 );
	}
	
	@Override
	public boolean hasThreadFilterInTimeBasedSampling()
	{
		return this.version.isAtLeast( 1, 0 );
	}
	
	@Override
	public boolean hasSleepingThreadSupportInTimeBasedSampling()
	{
		return this.version.isAtLeast( 1, 0 );
	}
	
	@Override
	public boolean hasSafepointSupportInTimeBasedSampling()
	{
		// Safepoint support needs 1.1, so a 1.0 peer has the other time-based sampling features
		// but not this one.
		return this.version.isAtLeast( 1, 1 );
	}
	
	@Override
	public boolean hasAdaptiveAllocationTrace()
	{
		return this.version.isAtLeast( 0, 3 );
	}

	@Override
	public boolean hasHeartBeatTrace()
	{
		return this.version.isAtLeast( 1, 3 );
	}
	
	@Override
	public boolean hasSnapshotMarker()
	{
		return this.version.isAtLeast( 1, 2 );
	}
	
	@Override
	public boolean hasMethodParameterTrace()
	{
		return this.version.isAtLeast( 1, 3 );
	}

	@Override
	public boolean hasCreationTimeOfLoaders()
	{
		return this.version.isAtLeast( 1, 4 );
	}
	
	@Override
	public boolean hasInterpreterInformationInTBS()
	{
		return this.version.isAtLeast( 1, 4 );
	}
	
	@Override
	public boolean hasAdditionalClassAttributes()
	{
		return this.version.isAtLeast( 1, 4 );
	}
	
	@Override
	public boolean hasAdditionalMethodAttributes()
	{
		return this.version.isAtLeast( 1, 4 );
	}
	
	@Override
	public boolean hasAnnotationThreadFilter()
	{
		return this.version.isAtLeast( 1, 4 );
	}
	
	@Override
	public boolean hasInterpreterInformationInMPT()
	{
		// Has no version check of its own; it follows the time-based sampling interpreter flag, so
		// both change together.
		return this.hasInterpreterInformationInTBS();
	}
	
	public SystemInfo getSystemInfo()
	{
		return this.systemInfo;
	}
}
