/*
 * Looks up one VM from the arguments and prints its profiling details: the number of active runs,
 * whether command line profiling is enabled, whether a profiler is attached, the profiling port,
 * and whether an attachable profiling run exists.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * Command to print the profiling state of a VM.
 */
public final class PrintProfilingInformationCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "prints information about the profiling state of a VM"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(getOpcode()).append(" [<vm>]").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append("\nDefinitions:\n").append("  <vm>\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(ParameterDescriptions.VM_DESCRIPTION).append("\n"); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public String getOpcode() {
        return "print profiling information"; //$NON-NLS-1$
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        // The environment chooses the VM from the arguments; for 'print profiling information 2',
        // CommandRegistry turns the leading integer into the argument vm=2. A null result makes
        // the command return false without printing anything.
        Vm vm = execEnv.getVm(args);
        if (vm == null) {
            return false;
        }
        // An InvalidVmException from here or from the getters below propagates to
        // JvmProfCommand.execute, which prints a message and returns false.
        VmProfilingInfo info = vm.getProfilingInfo();
        System.out.println("Number of active profiling runs : " + info.getNrOfActiveProfilingRuns()); //$NON-NLS-1$
        System.out.println("Command line profiling : " + (info.isCommandLineProfilingEnabled() ? "active" : "not active")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        System.out.println("Profiler attached: " + (info.isProfilerAttached() ? "yes" : "no")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        System.out.println("Profiling port: " + info.getProfilingPort()); //$NON-NLS-1$
        System.out.println("Attachable profiling run: " + (info.hasAttachableProfilingRun() ? "available" : "not available")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return true;
    }
}
