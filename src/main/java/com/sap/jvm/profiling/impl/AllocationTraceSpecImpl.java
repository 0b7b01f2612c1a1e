/*
 * Turns an allocation trace specification into enable and disable commands, built through the
 * inherited memCmdFactory. Enable picks one of four commands by whether the spec is adaptive and
 * whether it lists method parameters. Disable picks only by the parameters, so both calls must see
 * the same parameter list to pair up.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.AllocationTraceSpec;
import com.sap.jvm.profiling.api.MethodParameterSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;

import java.util.List;

/**
 * Implementation of observation specification for allocation traces.
 */
public class AllocationTraceSpecImpl extends ProfilingTraceSpecImpl {
    
    /**
     * Read again on each command request, not copied, so later changes to it affect which command
     * is chosen.
     */
    private AllocationTraceSpec spec;
    
    /**
     * Creates the allocation trace specification implementation
     * @param spec the underlying abstract specification
     */
    public AllocationTraceSpecImpl(AllocationTraceSpec spec) {
        this.spec = spec;
    }

    @Override
    Command getEnableCommand() {
        // Every enable variant gets this same configuration, with NO_OBJECT_IDS and the thread
        // filter from the base class.
        AllocationTraceConfiguration config = new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
        config.setAllocatedObjectThreadFilter(createThreadFilter());
        List<MethodParameterSpec> parameters = this.spec.getMethodParameters();
        if (spec.getAdaptive()) {
            // A null list and an empty list both select the plain command without parameters.
            if (parameters == null || parameters.isEmpty()) {
                return memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config);
            }
            else {
                return memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(config, convertParameters(parameters), true, true, true, false);
            }
        }
        else {
            if (parameters == null || parameters.isEmpty()) {
                return memCmdFactory.createEnableAllocationTraceCommand(config);
            }
            else {
                return memCmdFactory.createEnableAllocationMptTraceCommand(config, convertParameters(parameters), true, true, true, false);
            }
        }
    }

    @Override
    Command getDisableCommand() {
        List<MethodParameterSpec> parameters = this.spec.getMethodParameters();
        if (parameters == null || parameters.isEmpty()) {
            return memCmdFactory.createDisableAllocationTraceCommand();    
        }
        else {
            return memCmdFactory.createDisableAllocationMptTraceCommand();
        }
    }
}
