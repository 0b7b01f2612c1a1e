/*
 * Turns memory-profiling requests into command objects. Most methods construct one command
 * straight from their arguments, while the allocation trace methods unpack an
 * AllocationTraceConfiguration into the long positional argument lists of the trace commands.
 * Adaptive and non-adaptive trace types go to separate methods, each guarded by an assert on the
 * configuration type. Several methods declare the concrete implementation class as their return
 * type, so callers in this package get it without a cast.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.DisableAllocationMptTraceCommand;
import com.sap.jvm.profiling.memory.command.DumpClassStatisticCommand;
import com.sap.jvm.profiling.memory.command.EnableAdaptiveAllocationMptTraceCommand;
import com.sap.jvm.profiling.memory.command.EnableAdaptiveAllocationTraceCommand;
import com.sap.jvm.profiling.memory.command.EnableAllocationMptTraceCommand;
import com.sap.jvm.profiling.memory.command.EnableAllocationTraceCommand;
import com.sap.jvm.profiling.memory.command.ForceGcCommand;
import com.sap.jvm.profiling.memory.command.HprofDumpCommand;
import com.sap.jvm.profiling.memory.command.HprofHeapDumpConfiguration;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.memory.command.WriteHprofHeapDumpCommand;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

public final class MemoryCommandFactoryImpl extends CommandFactoryImpl implements MemoryCommandFactory {
	public MemoryCommandFactoryImpl() {
		super();
	}

	/**
	 * The disable commands take no arguments, and each call returns a new instance.
	 */
	@Override
	public DisableAllocationTraceCommandImpl createDisableAllocationTraceCommand() {
		return new DisableAllocationTraceCommandImpl();
	}

	@Override
	public DisableGcStatisticCommandImpl createDisableGcStatisticCommand() {
		return new DisableGcStatisticCommandImpl();
	}

	@Override
	public DisableOldGenClassStatCommandImpl createDisableOldGenClassStatCommand() {
		return new DisableOldGenClassStatCommandImpl();
	}

	@Override
	public DisablePermGenClassStatCommandImpl createDisablePermGenClassStatCommand() {
		return new DisablePermGenClassStatCommandImpl();
	}

	@Override
	public DisableYoungGenClassStatCommandImpl createDisableYoungGenClassStatCommand() {
		return new DisableYoungGenClassStatCommandImpl();
	}

	@Override
	public EnableAllocationTraceCommand createEnableAllocationTraceCommand(AllocationTraceConfiguration configuration) {
		// The assert is checked only when assertions are enabled. Without them, an ADAPTIVE
		// configuration is not rejected and maps below to object ids on and silent off. A null
		// configuration throws NullPointerException here when assertions are on, or at the first
		// getter otherwise.
		assert (configuration.getType() != AllocationTraceType.ADAPTIVE);
		// The type becomes two flags: object ids are on unless the type is NO_OBJECT_IDS, and
		// silent is on only for SILENT. For example, SILENT gives true and true, NO_OBJECT_IDS
		// gives false and false, and any other non-adaptive type gives true and false. The
		// arguments are positional, so their order must follow the constructor's parameter list.
		return new EnableAllocationTraceCommandImpl(

		configuration.getMaxStackTraceSize(),
				configuration.isIncludingLineNrs(),
				configuration.getType() != AllocationTraceType.NO_OBJECT_IDS,
				configuration.getType() == AllocationTraceType.SILENT,
				configuration.getAllocatedObjectClassFilter(),
				configuration.getAllocatedObjectThreadFilter(),
				configuration.isAllowingPacketReordering(),
				configuration.isAllowingMultiEvents(),
				configuration.isHidingStringResolving(),
				configuration.isHidingFinalizerAllocation(),
				configuration.isHidingStaticInitializers(),
				configuration.isHidingClassLoading(),
				configuration.getTraceEveryNth(),
				configuration.getOnlyTopPhysicalFrame(),
				configuration.includeInlineCount(),
				configuration.useBci(),
				configuration.useNonZeroBci(),
				configuration.supportsJRuby());
	}

	@Override
	public EnableAdaptiveAllocationTraceCommand createEnableAdaptiveAllocationTraceCommand(AllocationTraceConfiguration configuration) {
		// Only ADAPTIVE is accepted, and again this is checked only under enabled assertions.
		assert (configuration.getType() == AllocationTraceType.ADAPTIVE);
		// The adaptive command receives no object-id, silent or every-nth values. In their place
		// it gets the configuration's min size, max size and increase count, placed after the
		// hiding flags.
		return new EnableAdaptiveAllocationTraceCommandImpl(

		configuration.getMaxStackTraceSize(),
				configuration.isIncludingLineNrs(),
				configuration.getAllocatedObjectClassFilter(),
				configuration.getAllocatedObjectThreadFilter(),
				configuration.isAllowingPacketReordering(),
				configuration.isAllowingMultiEvents(),
				configuration.isHidingStringResolving(),
				configuration.isHidingFinalizerAllocation(),
				configuration.isHidingStaticInitializers(),
				configuration.isHidingClassLoading(),
				configuration.getMinSize(),
				configuration.getMaxSize(),
				configuration.getIncreaseCount(),
				configuration.getOnlyTopPhysicalFrame(),
				configuration.includeInlineCount(),
				configuration.useBci(),
				configuration.useNonZeroBci()
				,configuration.supportsJRuby());
	}

	/**
	 * The method-tracing settings arrive as separate arguments beside the configuration, and this
	 * method passes methodSpecs through unchanged.
	 */
	@Override
	public EnableAllocationMptTraceCommand createEnableAllocationMptTraceCommand(AllocationTraceConfiguration configuration,
			List<RequestedMethodParameter> methodSpecs,
			boolean includeTimeStamp,
			boolean includeCpuTime,
			boolean includeStackTrace,
			boolean includeStackTraceInExitEvents) {
		assert (configuration.getType() != AllocationTraceType.ADAPTIVE);
		// This uses the same type-to-flag mapping as createEnableAllocationTraceCommand. The four
		// method flags go in as timestamp, exit-event stack trace, CPU time, stack trace, which is
		// not the parameter order of this method, so a change to either list must keep them lined
		// up.
		return new EnableAllocationMptTraceCommandImpl(

		configuration.getMaxStackTraceSize(),
				configuration.isIncludingLineNrs(),
				configuration.getType() != AllocationTraceType.NO_OBJECT_IDS,
				configuration.getType() == AllocationTraceType.SILENT,
				configuration.getAllocatedObjectClassFilter(),
				configuration.getAllocatedObjectThreadFilter(),
				configuration.isAllowingPacketReordering(),
				configuration.isAllowingMultiEvents(),
				configuration.isHidingStringResolving(),
				configuration.isHidingFinalizerAllocation(),
				configuration.isHidingStaticInitializers(),
				configuration.isHidingClassLoading(),
				methodSpecs,
				includeTimeStamp,
				includeStackTraceInExitEvents,
				includeCpuTime,
				includeStackTrace,
				configuration.getTraceEveryNth(),
				configuration.getOnlyTopPhysicalFrame(),
				configuration.includeInlineCount(),
				configuration.useBci(),
				configuration.useNonZeroBci(),
				configuration.supportsJRuby());
	}

	@Override
	public EnableAdaptiveAllocationMptTraceCommand createEnableAdaptiveAllocationMptTraceCommand(AllocationTraceConfiguration configuration,
			List<RequestedMethodParameter> methodSpecs,
			boolean includeTimeStamp,
			boolean includeCpuTime,
			boolean includeStackTrace,
			boolean includeStackTraceInExitEvents) {
		assert (configuration.getType() == AllocationTraceType.ADAPTIVE);
		// Here the four method flags follow this method's own parameter order (timestamp, CPU
		// time, stack trace, exit-event stack trace). They come after the adaptive sizes and the
		// method specs, and no every-nth value is passed.
		return new EnableAdaptiveAllocationMptTraceCommandImpl(

		configuration.getMaxStackTraceSize(),
				configuration.isIncludingLineNrs(),
				configuration.getAllocatedObjectClassFilter(),
				configuration.getAllocatedObjectThreadFilter(),
				configuration.isAllowingPacketReordering(),
				configuration.isAllowingMultiEvents(),
				configuration.isHidingStringResolving(),
				configuration.isHidingFinalizerAllocation(),
				configuration.isHidingStaticInitializers(),
				configuration.isHidingClassLoading(),
				configuration.getMinSize(),
				configuration.getMaxSize(),
				configuration.getIncreaseCount(),
				methodSpecs,
				includeTimeStamp,
				includeCpuTime,
				includeStackTrace,
				includeStackTraceInExitEvents,
				configuration.getOnlyTopPhysicalFrame(),
				configuration.includeInlineCount(),
				configuration.useBci(),
				configuration.useNonZeroBci(),
				configuration.supportsJRuby());
	}

	@Override
	public DisableAllocationMptTraceCommand createDisableAllocationMptTraceCommand() {
		return new DisableAllocationMptTraceCommandImpl();
	}

	/**
	 * The exact flag is passed to the command unchanged.
	 */
	@Override
	public EnableGcStatisticCommandImpl createEnableGcStatisticCommand(boolean exact) {
		return new EnableGcStatisticCommandImpl(exact);
	}

	@Override
	public EnableOldGenClassStatCommandImpl createEnableOldGenClassStatCommand(AgeRange ageRange) {
		return new EnableOldGenClassStatCommandImpl(ageRange);
	}

	/**
	 * The array overloads pass the ranges unchanged. The single-range overloads leave it to the
	 * command to wrap the range in a one-element array.
	 */
	@Override
	public EnableOldGenClassStatCommandImpl createEnableOldGenClassStatCommand(AgeRange[] ageRanges) {
		return new EnableOldGenClassStatCommandImpl(ageRanges);
	}

	@Override
	public EnablePermGenClassStatCommandImpl createEnablePermGenClassStatCommand(AgeRange ageRange) {
		return new EnablePermGenClassStatCommandImpl(ageRange);
	}

	@Override
	public EnablePermGenClassStatCommandImpl createEnablePermGenClassStatCommand(AgeRange[] ageRanges) {
		return new EnablePermGenClassStatCommandImpl(ageRanges);
	}

	/**
	 * The young gen commands also take the full-GC-only flag, placed ahead of the ranges.
	 */
	@Override
	public EnableYoungGenClassStatCommandImpl createEnableYoungGenClassStatCommand(boolean onlyOnFullGCs, AgeRange ageRange) {
		return new EnableYoungGenClassStatCommandImpl(onlyOnFullGCs, ageRange);
	}

	@Override
	public EnableYoungGenClassStatCommandImpl createEnableYoungGenClassStatCommand(boolean onlyOnFullGC, AgeRange[] ageRanges) {
		return new EnableYoungGenClassStatCommandImpl(onlyOnFullGC, ageRanges);
	}

	@Override
	public EnableObjectDeathTraceCommandImpl createEnableObjectDeathTraceCommand() {
		return new EnableObjectDeathTraceCommandImpl();
	}

	@Override
	public DisableObjectDeathTraceCommandImpl createDisableObjectDeathTraceCommand() {
		return new DisableObjectDeathTraceCommandImpl();
	}

	/**
	 * The command keeps this configuration and reads it only when it is written, so the values at
	 * write time are the ones sent.
	 */
	@Override
	public WriteHprofHeapDumpCommand createWriteHprofHeapDumpCommand(HprofHeapDumpConfiguration configuration) {
		return new WriteHprofHeapDumpCommandImpl(configuration);
	}

	@Override
	public ForceGcCommand createForceGcCommand(boolean maxCompaction) {
		return new ForceGcCommandImpl(maxCompaction);
	}

	/**
	 * The name and forceGc go straight to the command, with no checks here.
	 */
	@Override
	public DumpClassStatisticCommand createDumpClassStatisticCommand(String name, boolean forceGc) {
		return new DumpClassStatisticCommandImpl(name, forceGc);
	}

	/**
	 * The arguments go to HprofDumpCommandImpl in the same order. The name is checked only when
	 * written, where writeUTF rejects null.
	 */
	@Override
	public HprofDumpCommand createHprofDumpCommand(String name, boolean includeAddons, boolean ensureIdsForAllObjects, boolean forceGc) {
		return new HprofDumpCommandImpl(name, includeAddons, ensureIdsForAllObjects, forceGc);
	}
}
