/*
 * Prints the virtualization key/value map that each selected VM reports, sorted by key without
 * regard to case. When more than one VM is selected, a VM header comes before each block. A VM
 * with an empty map gets a placeholder line instead of entries. Returns false when the cluster
 * connection has no selection.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.ClusterConnection;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class PrintVirtualizationInfoCommand extends Command
{

    public PrintVirtualizationInfoCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getHelpText()
    {
        return "Prints the platform virtualization info";
    }

    @Override
    public String getSyntax()
    {
        return getOpcode();
    }

    @Override
    public String getDetailedHelpText()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getHelpText()).append(".\n");
        sb.append("The target VM must use command line switches -Xjvmx\n");
        sb.append("or -XX:+VirtualPlatformDetection");
        return sb.toString();
    }

    @Override
    public String getOpcode()
    {
        return "print virtualization info";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException
    {
        ClusterConnection cCon = jvmMon.getClusterConnection();
        MonitoredVm[] vms = cCon.getSelectedVms();

        if (vms == null)
        {
            return false;
        }

        for (MonitoredVm vm : vms)
        {
            // The header is only printed for multiple VMs, so output for a single VM has no
            // prefix.
            if (vms.length > 1)
            {
                this.printVMHeader(vm);
            }

            HashMap<String, String> info = vm.getVirtualizationInfo();

            printLine("Platform virtualization:");

            if (info.size() == 0)
            {
                printLine("No virtualization information");
                // The continue skips sorting and printing for this VM only, and the remaining VMs
                // are still processed.
                continue;
            }
            String[] keys = info.keySet().toArray(new String[info.size()]);
            // Keys "b", "A" and "c" print in the order A, b, c; keys that differ only in case keep
            // their relative key-set order, because the sort is stable.
            Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

            for (String actString : keys)
            {
                // A null value stored in the map prints as "key=null".
                printLine(actString + "=" + info.get(actString));
            }
        }
        return true;
    }

}
