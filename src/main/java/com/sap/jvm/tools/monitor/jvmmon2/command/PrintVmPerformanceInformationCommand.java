/*
 * For each selected VM, prints CPU time, processing time and the counts of GCs and full GCs from
 * the VM's board. Each value is right-aligned in a field of eight characters. An index header
 * comes first when several VMs are selected. Returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.Formatter;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmPerformanceInformationCommand extends Command
{

    public PrintVmPerformanceInformationCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getHelpText()
    {
        return "Prints information about the performance of a VM";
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
        return "print performance information";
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
            ArrayList<String> lines = new ArrayList<String>();

            BoardWrapper board = vm.getBoard();

            if (vms.length > 1)
            {
                lines.add("VM with index " + board.getVmIndex() + ": \n");
            }

            // Both board times are divided by 1000 before formatting; %8s pads shorter strings on
            // the left and does not truncate longer ones.
            lines.add(String.format("CPU time            : %8s", Formatter.formatTimeMsInElements(board.getCpuTime() / 1000)));
            lines.add(String.format("processing time     : %8s", Formatter.formatTimeMsInElements(board.getElapsedTime() / 1000)));
            // %8d needs an integral value; any other type makes String.format throw
            // IllegalFormatConversionException when the command runs.
            lines.add(String.format("number of GCs       : %8d", board.getNrOfGcs()));
            lines.add(String.format("number of full GCs  : %8d", board.getNrOfFullGcs()));

            printLines(lines);
        }
        return true;
    }

}
