/*
 * Prints a fixed-width table with one row for each VM known to the execution environment, showing
 * the VM index, the process id, whether any profiling run is active and the profiling port. Any
 * arguments are ignored.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

/**
 * Command to get a list of all available VMs within the cluster.
 */
public final class DisplayVmsCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "displays the VMs in the cluster"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(getOpcode()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
        return sb.toString();
    }

    @Override
    public String getOpcode() {
        return "display vms"; //$NON-NLS-1$
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) {
        Vm[] vms = execEnv.getVms();
        System.out.println("+--------+---------+-----------------+----------------+"); //$NON-NLS-1$
        System.out.println("|  VmId  |   Pid   | Profiling State | Profiling Port |"); //$NON-NLS-1$
        System.out.println("+--------+---------+-----------------+----------------+"); //$NON-NLS-1$
        for (int i = 0; i < vms.length; i++) {
            try {
                // All four values are read before format runs, so an InvalidVmException from any
                // getter drops that VM's whole row and the loop moves on to the next VM; a VM
                // shows as Active when it has at least one active profiling run.
                System.out.format("| %6d | %7d | %15s | %14d |\n", vms[i].getStateInfo().getVmIndex(), vms[i].getStateInfo().getPid(),
                    vms[i].getProfilingInfo().getNrOfActiveProfilingRuns() > 0 ? "Active" : "Not active", vms[i].getProfilingInfo() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
                        .getProfilingPort());
            } catch (InvalidVmException e) {}
        }
        System.out.println("+--------+---------+-----------------+----------------+"); //$NON-NLS-1$
        // Returns true even when some rows were skipped.
        return true;
    }
}
