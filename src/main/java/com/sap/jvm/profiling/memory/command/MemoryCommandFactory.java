package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.CommandFactory;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

/**
 * This factory interface specifies the creation of commands affecting the memory utilization
 * of the observed Java virtual machine.
 */
public interface MemoryCommandFactory extends CommandFactory {

    /**
     * Creates an {@link EnableAllocationTraceCommand}.
     *
     * @param config    the allocation trace configuration
     * @return          the enable allocation trace command
     */
    EnableAllocationTraceCommand createEnableAllocationTraceCommand(AllocationTraceConfiguration config);

    /**
     * Creates an {@link EnableAdaptiveAllocationTraceCommand}.
     *
     * @param config    the allocation trace configuration
     * @return          the enable adaptive allocation trace command
     */
    EnableAdaptiveAllocationTraceCommand createEnableAdaptiveAllocationTraceCommand(AllocationTraceConfiguration config);

    /**
     * Creates a {@link DisableAllocationTraceCommand}.
     *
     * @return  the disable allocation trace command
     */
    DisableAllocationTraceCommand createDisableAllocationTraceCommand();

    /**
     * Creates a {@link EnableAllocationMptTraceCommand}.
     *
     * @param config                    the allocation trace configuration
     * @param requestedParameters       the requested method parameters
     * @param includeStackTrace         <code>true</code> if the stack traces should be included into the MPT trace.
     * @param includeParameters         <code>true</code> if the method/local variable parameters should be included into the MPT trace.
     * @param includeAge                <code>true</code> if the allocation-time aware garbage collection's age should be included into the MPT trace.
     * @param includeLength             <code>true</code> if the length of an object should be included into the MPT trace if applicable
     * @return  the enable allocation method parameter trace command
     */
    EnableAllocationMptTraceCommand createEnableAllocationMptTraceCommand(AllocationTraceConfiguration config, List<RequestedMethodParameter> requestedParameters, boolean includeStackTrace, boolean includeParameters, boolean includeAge, boolean includeLength);

    /**
     * Creates a {@link EnableAdaptiveAllocationMptTraceCommand}.
     *
     * @param config                    the allocation trace configuration
     * @param requestedParameters       the requested method parameters
     * @param includeStackTrace         <code>true</code> if the stack traces should be included into the MPT trace.
     * @param includeParameters         <code>true</code> if the method/local variable parameters should be included into the MPT trace.
     * @param includeAge                <code>true</code> if the allocation-time aware garbage collection's age should be included into the MPT trace.
     * @param includeLength             <code>true</code> if the length of an object should be included into the MPT trace if applicable
     * @return  the enable adaptive allocation method parameter trace command
     */
    EnableAdaptiveAllocationMptTraceCommand createEnableAdaptiveAllocationMptTraceCommand(AllocationTraceConfiguration config, List<RequestedMethodParameter> requestedParameters, boolean includeStackTrace, boolean includeParameters, boolean includeAge, boolean includeLength);

    /**
     * Creates a {@link DisableAllocationMptTraceCommand}.
     *
     * @return  the disable allocation method parameter trace command
     */
    DisableAllocationMptTraceCommand createDisableAllocationMptTraceCommand();

    /**
     * Creates a {@link EnableObjectDeathTraceCommand}.
     *
     * @return  the enable object death trace command
     */
    EnableObjectDeathTraceCommand createEnableObjectDeathTraceCommand();

    /**
     * Creates a {@link DisableObjectDeathTraceCommand}.
     *
     * @return  the disable object death trace command
     */
    DisableObjectDeathTraceCommand createDisableObjectDeathTraceCommand();

    /**
     * Creates a {@link EnableGcStatisticCommand}.
     *
     * @param exact             <code>true</code> if a full GC should be triggered to gain more exact GC statistics
     * @return                  the enable garbage collection statistics command
     */
    EnableGcStatisticCommand createEnableGcStatisticCommand(boolean exact);

    /**
     * Creates a {@link DisableGcStatisticCommand}.
     *
     * @return  the disable garbage collection statistics command
     */
    DisableGcStatisticCommand createDisableGcStatisticCommand();

    /**
     * Creates a {@link EnableYoungGenClassStatCommand}.
     *
     * @param exact         <code>true</code> if a full GC is triggered to gain more exact class statistics
     * @param ageRange      the age range
     * @return              the young generation class statistics command
     */
    EnableYoungGenClassStatCommand createEnableYoungGenClassStatCommand(boolean exact, AgeRange ageRange);

    /**
     * Creates a {@link EnableYoungGenClassStatCommand}.
     *
     * @param exact         <code>true</code> if a full GC is triggered to gain more exact class statistics
     * @param trackedRanges the age ranges to track
     * @return              the young generation class statistics command
     */
    EnableYoungGenClassStatCommand createEnableYoungGenClassStatCommand(boolean exact, AgeRange[] trackedRanges);

    /**
     * Creates a {@link DisableYoungGenClassStatCommand}.
     *
     * @return  the disable young generation class statistics command
     */
    DisableYoungGenClassStatCommand createDisableYoungGenClassStatCommand();

    /**
     * Creates a {@link EnableOldGenClassStatCommand}.
     *
     * @param ageRange      the age range
     * @return              the old generation class statistics command
     */
    EnableOldGenClassStatCommand createEnableOldGenClassStatCommand(AgeRange ageRange);

    /**
     * Creates a {@link EnableOldGenClassStatCommand}.
     *
     * @param trackedRanges the age ranges to track
     * @return              the old generation class statistics command
     */
    EnableOldGenClassStatCommand createEnableOldGenClassStatCommand(AgeRange[] trackedRanges);

    /**
     * Creates a {@link DisableOldGenClassStatCommand}.
     *
     * @return  the disable old generation class statistics command
     */
    DisableOldGenClassStatCommand createDisableOldGenClassStatCommand();

    /**
     * Creates a {@link EnablePermGenClassStatCommand}.
     *
     * @param ageRange      the age range
     * @return              the permanent generation class statistics command
     */
    EnablePermGenClassStatCommand createEnablePermGenClassStatCommand(AgeRange ageRange);

    /**
     * Creates a {@link EnablePermGenClassStatCommand}.
     *
     * @param trackedRanges the age ranges to track
     * @return              the permanent generation class statistics command
     */
    EnablePermGenClassStatCommand createEnablePermGenClassStatCommand(AgeRange[] trackedRanges);

    /**
     * Creates a {@link DisablePermGenClassStatCommand}.
     *
     * @return  the disable permanent generation class statistics command
     */
    DisablePermGenClassStatCommand createDisablePermGenClassStatCommand();

    /**
     * Creates a {@link WriteHprofHeapDumpCommand}.
     *
     * @param config    the configuration parameters for the hprof heap dump
     * @return          the write hprof heap dump command
     */
    WriteHprofHeapDumpCommand createWriteHprofHeapDumpCommand(HprofHeapDumpConfiguration config);

    /**
     * Creates a {@link ForceGcCommand}.
     *
     * @param fullGc        <code>true</code> if a full GC should be triggered
     * @return              the force garbage collection command
     */
    ForceGcCommand createForceGcCommand(boolean fullGc);

    /**
     * Creates a {@link DumpClassStatisticCommand}.
     *
     * @param name          the class statistic keyword
     * @param exact         <code>true</code> if a full GC should be triggered to get more exact class statistics
     * @return              the dump class statistics command
     */
    DumpClassStatisticCommand createDumpClassStatisticCommand(String name, boolean exact);

    /**
     * Creates a {@link HprofDumpCommand}.
     *
     * @param name              the path of the dump file
     * @param writeObjectIds    <code>true</code> if the object ids should be written
     * @param writeObjectTags   <code>true</code> if the object tags should be written
     * @return                  the hprof dump command
     */
    HprofDumpCommand createHprofDumpCommand(String name, boolean writeObjectIds, boolean writeObjectTags, boolean writeObjectAges);
}
