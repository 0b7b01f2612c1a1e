package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Code blobs command
 */
public class CodeBlobsCommand extends Command {
	// members
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("name", false, ".");
		
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param localOutput If set to true, the result is printed locally, otherwise it is dumped by the VM
	 */
	public CodeBlobsCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// Same scheme as the other print/dump commands: a null operation marks dump mode.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, 
			  localOutput ? MonitorOperation.GET_CODE_BLOBS : null);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " information about code blobs with specified name";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		return getOpcode() + " name=<method name>[!]";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
	 */
	@Override
	public String getDetailedHelpText() {
		StringBuilder str = new StringBuilder();
		
		str.append(getHelpText()).append(". \n");
		str.append("<method name> may contain the wildcards '?' and '*'.\n");
		str.append("Append '!' to print the disassembly in addition.\n\n");
		str.append("Examples:\n");
		str.append("  dump codeblobs java.util.ArrayList.size()I\n");
		str.append("  dump codeblobs java.util.HashMap.*");
		
		return str.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return (localOutput() ? "print" : "dump") + " codeblobs";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args) throws IOException {
		// determine VMs
		MonitoredVm[] vms = getSelectedVms();
		if(vms == null) {
			return false;
		}
		
		// retrieve name of methods
		String name = flagsArg.getValue();
		// Trimming happens before the '!' cut, so "foo !" leaves "foo " with its trailing space.
		name = name.trim();
		
		// check if details should be displayed..?
		boolean showDetails = false;
		// Everything from the first '!' on is dropped. For example, "java.util.HashMap.*!" gives
		// name "java.util.HashMap.*" with showDetails true, and "a!b" gives "a".
		int indexOfShowDetailsMarker = name.indexOf('!');
		if(indexOfShowDetailsMarker != -1) {
			showDetails = true;
			name = name.substring(0, indexOfShowDetailsMarker);
		}
		
		// retrieve codeblobs
		for(MonitoredVm vm : vms) {
			if(localOutput()) {
				if(vms.length > 1) {
					printVMHeader(vm);
				}
				// In print mode the VM returns the blob listing, which is echoed line by line.
				printLines(vm.dumpCodeBlobs(false, name, showDetails).result);
			} else {
				vm.dumpCodeBlobs(true, name, showDetails);
			}
		}
		
		return true;
	}
}
