/*
 * Declares, on top of the base CommandFactory, creators for the memory profiling commands:
 * enabling and disabling allocation tracing in plain, adaptive and MPT variants, object death
 * tracing, GC statistics and per-generation class statistics, plus heap dumps, a forced GC and a
 * class statistic dump. Every disable creator takes no arguments, while most enable creators take
 * their settings as parameters.
 */
package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.CommandFactory;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

public interface MemoryCommandFactory extends CommandFactory {

	/**
	 * Plain and adaptive allocation tracing take the same AllocationTraceConfiguration; only the
	 * returned command type differs.
	 */
	public EnableAllocationTraceCommand createEnableAllocationTraceCommand(AllocationTraceConfiguration traceConfig);

	public EnableAdaptiveAllocationTraceCommand createEnableAdaptiveAllocationTraceCommand(AllocationTraceConfiguration traceConfig);

	public DisableAllocationTraceCommand createDisableAllocationTraceCommand();

	/**
	 * The MPT variants add the requested method parameters and three flags to the same
	 * configuration, and the plain and adaptive MPT forms share one parameter list.
	 */
	public EnableAllocationMptTraceCommand createEnableAllocationMptTraceCommand(AllocationTraceConfiguration traceConfig, List<RequestedMethodParameter> requestedMethodParameters, boolean ignoreEntryEventOverflows, boolean loadMptNamePrefixByDefault, boolean exitEventsDisabled);

	public EnableAdaptiveAllocationMptTraceCommand createEnableAdaptiveAllocationMptTraceCommand(AllocationTraceConfiguration traceConfig, List<RequestedMethodParameter> requestedMethodParameters, boolean ignoreEntryEventOverflows, boolean loadMptNamePrefixByDefault, boolean exitEventsDisabled);

	public DisableAllocationMptTraceCommand createDisableAllocationMptTraceCommand();

	public EnableObjectDeathTraceCommand createEnableObjectDeathTraceCommand();

	public DisableObjectDeathTraceCommand createDisableObjectDeathTraceCommand();

	public EnableGcStatisticCommand createEnableGcStatisticCommand(boolean recordStatistics);

	public DisableGcStatisticCommand createDisableGcStatisticCommand();

	/**
	 * Each class statistic creator comes in two overloads, taking one tracked AgeRange or an array
	 * of them; only the young generation ones also take a measureAllocations flag.
	 */
	public EnableYoungGenClassStatCommand createEnableYoungGenClassStatCommand(boolean measureAllocations, AgeRange trackedAge);
	public EnableYoungGenClassStatCommand createEnableYoungGenClassStatCommand(boolean measureAllocations, AgeRange[] trackedAges);
	public DisableYoungGenClassStatCommand createDisableYoungGenClassStatCommand();

	public EnableOldGenClassStatCommand createEnableOldGenClassStatCommand(AgeRange trackedAge);
	public EnableOldGenClassStatCommand createEnableOldGenClassStatCommand(AgeRange[] trackedAges);
	public DisableOldGenClassStatCommand createDisableOldGenClassStatCommand();

	public EnablePermGenClassStatCommand createEnablePermGenClassStatCommand(AgeRange trackedAge);
	public EnablePermGenClassStatCommand createEnablePermGenClassStatCommand(AgeRange[] trackedAges);
	public DisablePermGenClassStatCommand createDisablePermGenClassStatCommand();

	/**
	 * The hprof heap dump takes a configuration object, while createHprofDumpCommand below takes
	 * its options as separate arguments.
	 */
	public WriteHprofHeapDumpCommand createWriteHprofHeapDumpCommand(HprofHeapDumpConfiguration configuration);

	public ForceGcCommand createForceGcCommand();

	public DumpClassStatisticCommand createDumpClassStatisticCommand(String className, boolean includeJavaLangString);
	
	public HprofDumpCommand createHprofDumpCommand(String className, boolean includeGcRoots, boolean partOfDump, boolean inclNestedClassObjects);

}
