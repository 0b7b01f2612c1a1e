/*
 * For each selected VM, gathers the version, working directory, VM flags, VM arguments and Java
 * argument line from the VM's board into a list and prints them as one block. A VM header comes
 * first when more than one VM is selected. Returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmInformationCommand extends Command
{

    public PrintVmInformationCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getHelpText()
    {
        return "Prints information about a VM";
    }

    @Override
    public String getDetailedHelpText()
    {
        return getHelpText();
    }

    @Override
    public String getSyntax()
    {
        return getOpcode();
    }

    @Override
    public String getOpcode()
    {
        return "print vm information";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException
    {
        MonitoredVm[] vms = getSelectedVms();

        if (vms == null)
        {
            return false;
        }

        for (MonitoredVm vm : vms)
        {

            if (vms.length > 1)
            {
                printVMHeader(vm);
            }

            ArrayList<String> lines = new ArrayList<String>();

            BoardWrapper board = vm.getBoard();
            lines.add("VM Version       : " + board.getVmVersion());
            lines.add("Working directory: " + board.getWorkingDirectory());
            // Each element is followed by a space, so flags {"-Xmx1g", "-Xss1m"} give "Vm Flags
            // : -Xmx1g -Xss1m " with a trailing space; an empty array leaves only the label.
            StringBuffer vmFlags = new StringBuffer("Vm Flags         : ");
            String[] s = board.getVmFlags();
            for (int i = 0; i < s.length; i++)
            {
                vmFlags.append(s[i] + " ");
            }
            lines.add(vmFlags.toString());
            StringBuffer vmArguments = new StringBuffer("Vm Arguments     : ");
            // The array variable is reused for the arguments, which are joined the same way as the
            // flags.
            s = board.getVmArguments();
            for (int i = 0; i < s.length; i++)
            {
                vmArguments.append(s[i] + " ");
            }
            lines.add(vmArguments.toString());
            lines.add("Java Arguments   : " + board.getJavaArgumentLine());

            printLines(lines);
        }
        return true;
    }

}
