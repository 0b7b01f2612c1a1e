/*
 * Downloads the complete GC history of each selected VM as raw bytes and writes it to a local file
 * named by the file argument, which defaults to sapjvm_gc.prf. When several VMs are selected, each
 * gets its own file, with the pid added to the name.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RetrieveGcHistoryCommand extends Command {
	/**
	 * Registered on the inherited argument set by a field initializer, which in Java runs after
	 * the base constructor, so cmdArgs must already exist by then.
	 */
	private CommandStringArgument file = cmdArgs.addStringArgument("file", true, "sapjvm_gc.prf");
	
	public RetrieveGcHistoryCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_GC_OPERATION, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
	}

	@Override
	public String getHelpText() {
		return "Retrieves the complete GC history of a VM into a local file";
	}

	@Override
	public String getSyntax() {
		return getOpcode()+" file=<filename>";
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
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		String fileName = file.getValue();
		// Blank or whitespace-only names are rejected before any VM is contacted.
		if (fileName.trim().length()==0) throw new IllegalArgumentException("Empty file name not allowed.");
		boolean multipleFiles = vms.length > 1;

		for (Vm vm : vms) {
			// get history
			byte[] gcHistory = vm.retrieveCompleteGcHistory();
			
			String gcFileName;
			if (multipleFiles) {
				StringBuilder buffer = new StringBuilder(fileName);
				int pid = vm.getStateInfo().getPid();
				// The pid goes before the last dot. For example, "gc.prf" with pid 42 becomes
				// "gc_42.prf", and a name without a dot, such as "gc", becomes "gc_42".
				int suffixPos = fileName.lastIndexOf('.');
				if ((suffixPos >= 0) && (suffixPos<buffer.length())) {
					buffer.insert(suffixPos, "_"+pid);
				} else {
					buffer.append("_"+pid);
				}
				gcFileName = buffer.toString();
			} else {
				gcFileName = fileName;
			}
			// write to file
			File gcFile = new File(gcFileName);
			// An existing file is overwritten. The check fails only if the file neither exists nor
			// can be created, or if it is not writable.
			if (!(gcFile.exists() || gcFile.createNewFile())
				|| !gcFile.canWrite()) {
				throw new IllegalArgumentException("File "+gcFileName+" cannot be written.");
			}
			FileOutputStream fos = new FileOutputStream(gcFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(gcHistory);
			bos.close();
			System.out.println("-- dumped to local file " + gcFileName);
		}
		return true;
	}
}
