/*
 * Turns a trace specification into the command that starts that trace. The constructor stores the
 * name and spec, then dispatches on the spec's runtime type to a single builder. That builder
 * copies the spec's filters and options into a family-specific configuration and asks the matching
 * factory for the enable command. The command is cached, so getCommand returns the same object
 * each time. ActionListenerImpl later reads the name and spec to create the matching client-side
 * trace.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.EnableAction;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

import java.util.List;

public final class EnableActionImpl extends ActionImpl implements EnableAction {

    private String traceName;
    private ProfilingTraceSpec traceSpec = null;
    private Command command;

    public EnableActionImpl(String traceName, ProfilingTraceSpec spec) {
        this.traceName = traceName;
        this.traceSpec = spec;
        
        // Must run after both fields are set, because every builder reads the spec.
        createCommand();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.EnableAction#getTraceName()
     */
    public String getTraceName() {
        return this.traceName;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.EnableAction#getTraceSpec()
     */
    public ProfilingTraceSpec getTraceSpec() {
        return this.traceSpec;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.Action#getCommand()
     */
    @Override
    public Command getCommand() {
        return this.command;
    }
    
    /**
     * The first matching spec type wins, so exactly one builder runs and sets command.
     */
    private void createCommand() {
        if (this.traceSpec instanceof AllocationTraceSpec) {
            createAllocationCommand((AllocationTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof PerformanceHotspotTraceSpec) {
            createPerformanceHotspotCommand((PerformanceHotspotTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof MethodParameterTraceSpec) {
            createMethodParameterCommand((MethodParameterTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof IOTraceSpec) {
            createIOCommand((IOTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof MethodTraceSpec) {
            createMethodCommand((MethodTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof SynchronizationTraceSpec) {
            createSynchronizationCommand((SynchronizationTraceSpec)this.traceSpec);
        } else if (this.traceSpec instanceof NetworkTraceSpec) {
            createNetworkCommand((NetworkTraceSpec)this.traceSpec);
        } else {
            // A spec of an unlisted type has no enable command; with assertions disabled, command
            // stays null.
            assert(false);
        }
    }

    private void createAllocationCommand(AllocationTraceSpec allocSpec) {
        // Adaptive wins over ids. With adaptive=true and includingIds=true the type is ADAPTIVE;
        // with adaptive=false and includingIds=true it is WITH_OBJECT_IDS; with both false it is
        // NO_OBJECT_IDS.
        AllocationTraceConfiguration configuration = 
            new AllocationTraceConfiguration(allocSpec.isAdaptive() 
                ? AllocationTraceType.ADAPTIVE
                : (allocSpec.isIncludingIds() 
                    ? AllocationTraceType.WITH_OBJECT_IDS 
                            : AllocationTraceType.NO_OBJECT_IDS));
        // Multi-event and packet reordering are set true for every allocation trace built here;
        // only line numbers, filters and JRuby support come from the spec.
        configuration.setAllowMultiEvents(true);
        configuration.setAllowPacketReordering(true);
        configuration.setIncludeLineNrs(allocSpec.isIncludingLineNrs());
        configuration.setAllocatedObjectClassFilter(allocSpec.getClassFilter());
        configuration.setAllocatedObjectThreadFilter(allocSpec.getThreadFilter());
        List<RequestedMethodParameter> parameters = allocSpec.getRequestedMethodParameters();
        configuration.setSupportsJRuby(allocSpec.supportsJRuby());
        // Two choices give four commands: adaptive or not, and a null or non-null parameter list.
        // An empty list still takes the Mpt path, with three flags passed as true.
        if (parameters == null) {
        	this.command = allocSpec.isAdaptive()
        			? MEM_CMD_FACTORY.createEnableAdaptiveAllocationTraceCommand(configuration)
        			: MEM_CMD_FACTORY.createEnableAllocationTraceCommand(configuration);
        } else {
        	this.command = allocSpec.isAdaptive()
        			? MEM_CMD_FACTORY.createEnableAdaptiveAllocationMptTraceCommand(configuration, parameters, true, true, true)
        			: MEM_CMD_FACTORY.createEnableAllocationMptTraceCommand(configuration, parameters, true, true, true);
        }
    }
    
    /**
     * Only the thread filter is copied from the IO spec; every other configuration setting keeps
     * its default.
     */
    private void createIOCommand(IOTraceSpec ioSpec) {
        IOTraceConfiguration config = new IOTraceConfiguration();
        config.setThreadFilter(ioSpec.getThreadFilter());
        this.command = IO_CMD_FACTORY.createEnableIOTraceCommand(config);
    }

    /**
     * Method tracing is enabled with no configuration drawn from the spec.
     */
    private void createMethodCommand(MethodTraceSpec ioSpec) {
        this.command = METHOD_CMD_FACTORY.createEnableMethodTraceCommand();
    }
    
    private void createMethodParameterCommand(MethodParameterTraceSpec methodParameterSpec) {
    	// The requested parameters and the time stamp, CPU time and stack trace flags are passed
    	// on exactly as the spec gives them.
    	this.command = METHOD_CMD_FACTORY.createEnableMethodParameterTraceCommand(
    			methodParameterSpec.getRequestedParameters(),
    			methodParameterSpec.includeTimeStamp(),
    			methodParameterSpec.includeCpuTime(),
    			methodParameterSpec.includeStackTrace());
    }
    
    private void createPerformanceHotspotCommand(PerformanceHotspotTraceSpec perfTraceSpec) {
        List<RequestedMethodParameter> parameters = perfTraceSpec.getRequestedMethodParameters();
        // As with allocation, any non-null list, even an empty one, selects the Mpt sampling
        // command. Both variants take -1, the sleeping-thread flag and the thread filter as
        // leading arguments.
        if (parameters != null) {
        	this.command = METHOD_CMD_FACTORY.createEnableTimeBasedSamplingMptCommand(
            		-1, perfTraceSpec.isIgnoringSleepingThreads(), perfTraceSpec.getThreadFilter(),
                    parameters, true, true, true);
        } else {
        	this.command = METHOD_CMD_FACTORY.createEnableTimeBasedSamplingCommand(
            		-1, perfTraceSpec.isIgnoringSleepingThreads(), perfTraceSpec.getThreadFilter());
        }
    }
    
    private void createSynchronizationCommand(SynchronizationTraceSpec synchronizationTraceSpec) {
        SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
        config.setThreadFilter(synchronizationTraceSpec.getThreadFilter());
        // Wait/notify tracing is switched off whatever the spec holds; only the thread filter
        // comes from the spec.
        config.setWaitNotifyEnabled(false);
        this.command = SYNCHRONIZATION_CMD_FACTORY.createEnableSynchronizationTraceCommand(config);
    }
    
    private void createNetworkCommand(NetworkTraceSpec netSpec) {
        NetworkTraceConfiguration config = new NetworkTraceConfiguration();
        config.setThreadFilter(netSpec.getThreadFilter());
        // Host resolution follows the spec's flag, alongside its thread filter.
        config.setResolveAllHosts(netSpec.isResolveAllHosts());
        this.command = NETWORK_CMD_FACTORY.createEnableNetworkTraceCommand(config);
    }
}
