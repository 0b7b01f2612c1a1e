package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Class loader data graph command
 */
public class ClassLoaderDataGraphCommand extends Command {
	// members
	private CommandStringArgument detail = cmdArgs.addStringArgument("details", true, "");
	/**
	 * Kept here because this class uses the two-argument constructor: monitorOp stays null, so the
	 * inherited localOutput() would always be false.
	 */
	private boolean localOutput;
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param localOutput If set to true, the result is printed locally, otherwise it is dumped by the VM
	 */
	public ClassLoaderDataGraphCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// The print/dump choice only changes the command group this command is listed under.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION);
		this.localOutput = localOutput;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		return getOpcode();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return (localOutput ? "Prints " : "Dumps ") + "the class loader data graph.";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
	 */
	@Override
	public String getDetailedHelpText() {
		return new StringBuilder().append(getHelpText())
			   .append("\n")
			   .append("   [details=loaders|classes]")
			   .toString();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return localOutput ? "print class loader data graph" : "dump class loader data graph";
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
			
		// Only the exact value "classes" turns on classes, and it also turns on loaders.
		boolean includeClasses = "classes".equals(detail.getValue());
		// Any other value, including the empty default, leaves both off.
		boolean includeLoaders = includeClasses || "loaders".equals(detail.getValue());
		
		// perform class loader graph operations
		for(MonitoredVm vm : vms) {
			if(localOutput) {
				// The header is printed only when more than one VM is selected, so single-VM
				// output stays unprefixed.
				if(vms.length > 1) {
					printVMHeader(vm);
				}
				// A null result makes printLines throw UnsupportedOperationException, which aborts
				// the remaining VMs.
				printLines(vm.dumpClassLoaderDataGraph(false, includeLoaders, includeClasses).result);
			} else {
				// A first argument of true has the VM dump the graph itself, and the returned
				// result is ignored.
				vm.dumpClassLoaderDataGraph(true, includeLoaders, includeClasses);
			}
		}
		
		return true;
	}
}
