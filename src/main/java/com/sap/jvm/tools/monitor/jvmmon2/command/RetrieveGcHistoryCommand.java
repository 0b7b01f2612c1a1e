/*
 * Downloads each selected VM's complete GC history as raw bytes and writes it to a local file
 * named by the file argument. When several VMs are selected, each file name gets the VM's pid
 * inserted so that the files stay apart. An empty name or an unwritable file raises
 * IllegalArgumentException, and a success message names each file that was written.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RetrieveGcHistoryCommand extends Command {

    private CommandStringArgument file;

    public RetrieveGcHistoryCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_GC_OPERATION, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
        // The file argument has a default file name, so the command can run without file= being
        // given.
        file = cmdArgs.addStringArgument("file", true, "sapjvm_gc.prf");
    }

    @Override
    public String getHelpText() {
        return "Retrieves the complete GC history of a VM into a local file";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " file=<filename>";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "retrieve complete gc history";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();

        if (vms == null) {
            return false;
        }

        String fileName = file.getValue();
        // A name made only of whitespace is rejected before any VM is contacted.
        if (fileName.trim().length() == 0) {
            throw new IllegalArgumentException("Empty file name not allowed.");
        }

        boolean multipleFiles = vms.length > 1;

        for (MonitoredVm vm : vms) {
            // The history is fetched before the file is checked, so an unwritable file fails only
            // after the transfer.
            byte[] gcHistory = vm.retrieveGcHistory();
            String gcFileName;
            if (multipleFiles) {
                // insert the pid before the file suffix, or append it if there is none
                StringBuilder buffer = new StringBuilder(fileName);
                int pid = vm.getBoard().getPid();
                // With pid 4711, "gc.prf" becomes "gc_4711.prf" and "gclog" becomes "gclog_4711";
                // the last dot counts, so "a.b.c" becomes "a.b_4711.c".
                int suffixPos = fileName.lastIndexOf('.');
                if (suffixPos >= 0 && suffixPos < buffer.length()) {
                    buffer.insert(suffixPos, "_" + pid);
                } else {
                    buffer.append("_" + pid);
                }
                gcFileName = buffer.toString();
            } else {
                gcFileName = fileName;
            }

            File f = new File(gcFileName);
            // A missing file is created first; an existing file is overwritten from the start,
            // because FileOutputStream opens in non-append mode.
            if ((!f.exists() && !f.createNewFile()) || !f.canWrite()) {
                throw new IllegalArgumentException("File " + gcFileName + " cannot be written.");
            }
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(gcHistory);
            bos.close();
            // The confirmation goes straight to System.out rather than through the command's print
            // helpers.
            System.out.println("-- dumped to local file " + gcFileName);
        }
        return true;
    }
}
