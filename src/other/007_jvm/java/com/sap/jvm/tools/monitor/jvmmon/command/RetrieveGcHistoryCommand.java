/*
 * Downloads each selected VM's complete GC history as raw bytes and writes it to a local file.
 * With one VM, the given name is used as it is. With several, each name gets the VM's process id
 * inserted so the files do not overwrite one another.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RetrieveGcHistoryCommand extends Command {

	private CommandStringArgument file = cmdArgs.addStringArgument("file", true, "sapjvm_gc.prf");
	
	public RetrieveGcHistoryCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
	}

	@Override
	public String getHelpText() {
		return "retrieves the complete GC history of a VM into a local file";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode() + " file=<filename>";
	}

	@Override
	public String getOpcode() {
		return "retrieve complete gc history";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}
		
		String fileName = file.getValue();
		
		// A blank or whitespace-only name is rejected before any history is fetched.
		if (fileName.trim().length() == 0) {
			throw new IllegalArgumentException("Empty file name not allowed.");
		}
		
		boolean multipleFiles = vms.length > 1;
		for (Vm vm : vms) {
			// The history is fetched before the file is touched, so a failure here leaves no file
			// for this VM.
			byte[] gcHistory = vm.retrieveCompleteGcHistory(); 

			// create file name
			String gcFileName;
			if (multipleFiles) {
				StringBuilder buffer = new StringBuilder(fileName);
				int pid = vm.getStateInfo().getPid();
				// The pid goes before the last dot: for pid 4711, "gc.prf" becomes "gc_4711.prf",
				// while a name with no dot such as "gc" becomes "gc_4711".
				int suffixPos = fileName.lastIndexOf('.');
				
				// append pid to file name (let us hope the file name is well-formed and contains only one dot...)
				if ((suffixPos >= 0) && (suffixPos < buffer.length())) {
					buffer.insert(suffixPos, "_" + pid);
				} else {
					buffer.append("_" + pid);
				}
					
				gcFileName = buffer.toString();
			} else {
				// save GC history into a single file
				gcFileName = fileName;
			}
			
			// write GC history to disk
			File f = new File(gcFileName);
			// An existing file is reused and overwritten from the start, since FileOutputStream
			// truncates it; otherwise it is created. A failed creation or an unwritable file
			// raises IllegalArgumentException, which stops any remaining VMs.
			if (f.exists() || f.createNewFile()) {
				if (f.canWrite()) {
					FileOutputStream fos = new FileOutputStream(f);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(gcHistory);
					bos.close();
					System.out.println("-- dumped to local file " + gcFileName);
				} else {
					throw new IllegalArgumentException("File " + gcFileName + " cannot be written.");
				}
			} else {
				throw new IllegalArgumentException("File " + gcFileName + " cannot be written.");
			}
		}
		return true;
	}

}
