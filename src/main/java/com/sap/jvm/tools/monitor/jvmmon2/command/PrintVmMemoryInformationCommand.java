/*
 * Reports memory sizes from each selected VM's board in megabytes with two decimals: committed
 * heap, the committed and used sizes labelled as metaspace or perm. gen., optional compressed
 * class space sizes, and the committed code cache. The metaspace flag only changes the labels for
 * the same two board values. The compressed class pointer flag is consulted only when metaspace is
 * present. Each VM's lines are printed as one block, with an index header when several VMs are
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmMemoryInformationCommand extends Command
{

    public PrintVmMemoryInformationCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getHelpText()
    {
        return "Prints information about the memory consumption of a VM";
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
        return "print vm memory information";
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

            boolean hasMetaspace = board.getBoolean("USES_METASPACE", false);
            boolean hasCompressedClassPointers = board.getBoolean("USES_COMPRESSED_CLASS_POINTERS", false);

            if (vms.length > 1)
            {
                lines.add("VM with index " + board.getVmIndex() + ": \n");
            }

            // Dividing by 1.048576E06 (1024 × 1024) turns bytes into MB as a double; 268435456
            // bytes gives 256.0, which %7.2f pads to " 256.00".
            lines.add(String.format("committed java heap : %7.2f MB", board.getCommittedHeapSizeAfterLastGc() / 1.048576E06));
            // The same perm-size getters serve both cases; only the label text depends on the
            // metaspace flag.
            lines.add(String.format((hasMetaspace ? "committed metaspace: %7.2f MB" : "committed perm. gen.: %7.2f MB"), board.getCommittedPermSizeAfterLastGc() / 1.048576E06));
            lines.add(String.format((hasMetaspace ? "used metaspace: %7.2f MB" : "used perm. gen.: %7.2f MB"), board.getUsedPermSizeAfterLastGc() / 1.048576E06));
            // A VM without metaspace gets no compressed class space lines, not even the "No
            // compressed class pointers used." line.
            if (hasMetaspace)
            {
                if (hasCompressedClassPointers)
                {
                    lines.add(String.format("compressed class space maximum size: %7.2f MB", board.getCompressedClassSpaceSize() / 1.048576E06));
                    lines.add(String.format("compressed class space committed size at the end of last gc: %7.2f MB", board.getCompressedClassSpaceCommitted() / 1.048576E06));
                    lines.add(String.format("compressed class space used size at the end of last gc: %7.2f MB", board.getCompressedClassSpaceUsed() / 1.048576E06));
                }
                else
                {
                    lines.add("No compressed class pointers used.");
                }
            }
            // The code cache line is always last, whatever the flags are.
            lines.add(String.format("committed code cache: %7.2f MB", board.getCommittedCodeCacheSize() / 1.048576E06));

            printLines(lines);
        }
        return true;
    }

}
