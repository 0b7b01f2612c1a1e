/*
 * Builds memory-profiling command objects, one factory method per command kind, and keeps no
 * state, so each call returns a new object. Most methods just pass their arguments to a command
 * constructor. The four allocation-trace methods instead unpack an AllocationTraceConfiguration
 * into a long positional constructor call and derive some flags from its AllocationTraceType.
 * Configurations are split by type: ADAPTIVE goes to the adaptive methods and every other type to
 * the fixed ones. The Mpt variants also take a list of requested method parameters and three
 * include flags, all passed as given.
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

/**
 * Implementation of {@link MemoryCommandFactory}.
 * 
 */
public final class MemoryCommandFactoryImpl extends CommandFactoryImpl implements MemoryCommandFactory {

	/**
	 * Several methods declare the concrete Impl class as their return type rather than an
	 * interface, so callers typed against this class need no cast.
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

	/**
	 * The type check is an assert, so it only runs when the JVM has assertions enabled; ADAPTIVE
	 * configurations belong to createEnableAdaptiveAllocationTraceCommand.
	 */
	@Override
	public EnableAllocationTraceCommand createEnableAllocationTraceCommand(AllocationTraceConfiguration configuration) {
		assert (configuration.getType() != AllocationTraceType.ADAPTIVE);
		// Two flags are derived from the trace type: the third argument is true for every type
		// except NO_OBJECT_IDS, and the fourth is true only for SILENT. So SILENT gives true,
		// true; NO_OBJECT_IDS gives false, false; any type that is neither gives true, false.
		// Arguments bind by position and many are booleans, so reordering these getters would swap
		// settings without a compile error.
		return new EnableAllocationTraceCommandImpl(configuration.getMaxStackTraceSize(), configuration.isIncludingLineNrs(),
		configuration.getType() != AllocationTraceType.NO_OBJECT_IDS, configuration.getType() == AllocationTraceType.SILENT,
		configuration.getAllocatedObjectClassFilter(), configuration.getAllocatedObjectThreadFilter(), 
		configuration.isAllowingPacketReordering(), configuration.isAllowingMultiEvents(), 
		configuration.isHidingStringResolving(), configuration.isHidingFinalizerAllocation(), 
		configuration.isHidingStaticInitializers(), configuration.isHidingClassLoading(), configuration.getTraceEveryNth(), 
		configuration.getOnlyTopPhysicalFrame(), configuration.includeInlineCount(), configuration.useBci(),
		configuration.useNonZeroBci(), configuration.supportsJRuby());
}
	
	/**
	 * Counterpart of the method above for ADAPTIVE configurations only.
	 */
	@Override
	public EnableAdaptiveAllocationTraceCommand createEnableAdaptiveAllocationTraceCommand(AllocationTraceConfiguration configuration) {
		assert (configuration.getType() == AllocationTraceType.ADAPTIVE);
		// No object-id or silent flags are derived here and getTraceEveryNth is not passed.
		// Instead getMinSize, getMaxSize and getIncreaseCount sit between the hiding flags and the
		// top-frame setting.
		return new EnableAdaptiveAllocationTraceCommandImpl(configuration.getMaxStackTraceSize(), configuration.isIncludingLineNrs(),
				configuration.getAllocatedObjectClassFilter(), configuration.getAllocatedObjectThreadFilter(), 
				configuration.isAllowingPacketReordering(), configuration.isAllowingMultiEvents(), 
				configuration.isHidingStringResolving(), configuration.isHidingFinalizerAllocation(), 
				configuration.isHidingStaticInitializers(), configuration.isHidingClassLoading(), configuration.getMinSize(),
				configuration.getMaxSize(), configuration.getIncreaseCount(), configuration.getOnlyTopPhysicalFrame(), 
				configuration.includeInlineCount(), configuration.useBci(), configuration.useNonZeroBci(), configuration.supportsJRuby());
}

	@Override
	public EnableAllocationMptTraceCommand createEnableAllocationMptTraceCommand(AllocationTraceConfiguration configuration, 
	List<RequestedMethodParameter> methodSpecs,	boolean includeTimeStamp, boolean includeCpuTime, boolean includeStackTrace) {
		assert (configuration.getType() != AllocationTraceType.ADAPTIVE);	
		// Same mapping as createEnableAllocationTraceCommand, with methodSpecs and the three
		// include flags inserted after isHidingClassLoading and before getTraceEveryNth.
		return new EnableAllocationMptTraceCommandImpl(configuration.getMaxStackTraceSize(), configuration.isIncludingLineNrs(), 
		configuration.getType() != AllocationTraceType.NO_OBJECT_IDS, configuration.getType() == AllocationTraceType.SILENT, 
		configuration.getAllocatedObjectClassFilter(), configuration.getAllocatedObjectThreadFilter(),
		configuration.isAllowingPacketReordering(), configuration.isAllowingMultiEvents(), 
		configuration.isHidingStringResolving(), configuration.isHidingFinalizerAllocation(), 
		configuration.isHidingStaticInitializers(), configuration.isHidingClassLoading(), methodSpecs, 
		includeTimeStamp, includeCpuTime, includeStackTrace, configuration.getTraceEveryNth(), 
		configuration.getOnlyTopPhysicalFrame(), configuration.includeInlineCount(), configuration.useBci(), 
		configuration.useNonZeroBci(), configuration.supportsJRuby());
}
	
	@Override
	public EnableAdaptiveAllocationMptTraceCommand createEnableAdaptiveAllocationMptTraceCommand(AllocationTraceConfiguration configuration,	
	List<RequestedMethodParameter> methodSpecs,	boolean includeTimeStamp, boolean includeCpuTime, boolean includeStackTrace) {
		assert (configuration.getType() == AllocationTraceType.ADAPTIVE);
		// Adaptive Mpt order: the size settings come first, then methodSpecs and the three include
		// flags, then the top-frame, inline-count, bytecode-index and JRuby settings.
		return new EnableAdaptiveAllocationMptTraceCommandImpl(configuration.getMaxStackTraceSize(), 
		configuration.isIncludingLineNrs(), configuration.getAllocatedObjectClassFilter(), configuration.getAllocatedObjectThreadFilter(), 
		configuration.isAllowingPacketReordering(), configuration.isAllowingMultiEvents(), 
		configuration.isHidingStringResolving(), configuration.isHidingFinalizerAllocation(), 
		configuration.isHidingStaticInitializers(), configuration.isHidingClassLoading(), configuration.getMinSize(),
		configuration.getMaxSize(), configuration.getIncreaseCount(), methodSpecs, includeTimeStamp, includeCpuTime, 
		includeStackTrace, configuration.getOnlyTopPhysicalFrame(), configuration.includeInlineCount(), configuration.useBci(),
		configuration.useNonZeroBci(), configuration.supportsJRuby());
}
	
	@Override
	public DisableAllocationMptTraceCommand createDisableAllocationMptTraceCommand() {
		return new DisableAllocationMptTraceCommandImpl();
	}
	
	@Override
	public EnableGcStatisticCommandImpl createEnableGcStatisticCommand(boolean exact) {
		return new EnableGcStatisticCommandImpl(exact);
	}

	/**
	 * Each generation has a single-range overload and an array overload. Both pass the argument
	 * straight on, so how a null or empty array is handled is up to the command's constructor.
	 */
	@Override
	public EnableOldGenClassStatCommandImpl createEnableOldGenClassStatCommand(AgeRange ageRange) {
		return new EnableOldGenClassStatCommandImpl(ageRange);
	}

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
	 * The young-generation variants forward an extra boolean ahead of the age range or ranges.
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

	@Override
	public WriteHprofHeapDumpCommand createWriteHprofHeapDumpCommand(HprofHeapDumpConfiguration configuration) {
		return new WriteHprofHeapDumpCommandImpl(configuration);
	}

	@Override
	public ForceGcCommand createForceGcCommand() {
		return new ForceGcCommandImpl();
	}
	
	/**
	 * The name and forceGc are forwarded unchecked, in parameter order.
	 */
	@Override
	public DumpClassStatisticCommand createDumpClassStatisticCommand(String name, boolean forceGc) {
		return new DumpClassStatisticCommandImpl(name, forceGc);
	}
	
	/**
	 * The three booleans share a type, so their order here must match the HprofDumpCommandImpl
	 * constructor's parameter order.
	 */
	@Override
	public HprofDumpCommand createHprofDumpCommand(String name, boolean includeAddons, boolean ensureIdsForAllObjects, boolean forceGc) {
		return new HprofDumpCommandImpl(name, includeAddons, ensureIdsForAllObjects, forceGc);
	}
}
