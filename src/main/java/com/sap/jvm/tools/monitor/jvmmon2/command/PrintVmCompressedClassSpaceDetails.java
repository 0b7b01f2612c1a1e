/*
 * For each selected VM, reads two boolean flags from the VM's board and either dumps the
 * compressed class space details produced by the VM or prints a one-line reason why they are not
 * available. Each VM's output is collected in its own line list. When more than one VM is
 * selected, an index header starts each VM's output.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmCompressedClassSpaceDetails extends Command
{

    public PrintVmCompressedClassSpaceDetails(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getHelpText()
    {
        return "Prints information about the compressed class space of a VM";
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
        return "print vm compressed class space information";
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

            // Missing flags default to false, so a board without these keys reports that no
            // metaspace was found.
            boolean hasMetaspace = board.getBoolean("USES_METASPACE", false);
            boolean hasCompressedClassPointers = board.getBoolean("USES_COMPRESSED_CLASS_POINTERS", false);

            if (vms.length > 1)
            {
                // The header string ends in a newline of its own, which separates it from the
                // lines below.
                lines.add("VM with index " + board.getVmIndex() + ": \n");
            }

            if (hasMetaspace)
            {
                if (hasCompressedClassPointers)
                {
                    // Any index header collected so far is printed first. The details go straight
                    // to output and are not added to the lines list.
                    printLines(lines);
                    lines.clear();
                    printLines(vm.dumpCompressedClassSpaceDetails(false).result);
                }
                else
                {
                    lines.add("Metaspace is not using compressed class space");
                }
            }
            else
            {
                lines.add("No metaspace found in the monitored VM");
            }

            // In the details branch the list was already cleared, so nothing more is printed here;
            // in the other two branches this prints the header and the reason together.
            printLines(lines);
        }
        return true;
    }
}
