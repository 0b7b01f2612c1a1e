/*
 * Prints a table of the VMs reported by the execution environment. Each row shows a VM's index,
 * process id, whether it has any active profiling run, and its profiling port. The command takes
 * no arguments and always reports success.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

public final class DisplayVmsCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "displays the VMs in the cluster";
    }
    
    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: ").append(getOpcode()).append("\n");
        return builder.toString();
    }
    
    @Override
    public String getOpcode() {
        return "display vms";
    }

    @Override
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) {
        Vm[] vms = execEnv.getVms();
        System.out.println("+--------+---------+-----------------+----------------+");
        System.out.println("|  VmId  |   Pid   | Profiling State | Profiling Port |");
        System.out.println("+--------+---------+-----------------+----------------+");
        // Every getter is evaluated before format prints, so a VM that throws InvalidVmException
        // is skipped without leaving a partial row, and the remaining VMs are still listed.
        for (int i = 0; i < vms.length; i++) {
            try {
                System.out.format("| %6d | %7d | %15s | %14d |\n", 
                        vms[i].getStateInfo().getVmIndex(),
                        vms[i].getStateInfo().getPid(),
                        vms[i].getProfilingInfo().getNrOfActiveProfilingRuns() > 0 ? "Active" : "Not active",
                        vms[i].getProfilingInfo().getProfilingPort());
            } catch (InvalidVmException e) {
                // nothing to do
            }
        }
        System.out.println("+--------+---------+-----------------+----------------+");
        return true;
    }
}
