/*
 * Console command that requests JIT compiler and code cache information from each selected VM, in
 * a print or a dump variant chosen at construction. The three string arguments are parsed by
 * execute() before executeInternal reads them, trims them and passes them on to the VM operation.
 * The print variant adds a header per VM when several are selected, while the dump variant instead
 * prefixes the function value. Opcode and help text follow the same flag.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class JITInformationCommand extends Command {

	/**
	 * These initializers run after Command's constructor has created cmdArgs, so cmdArgs already
	 * exists when they register; each third argument matches a default named in the detailed help,
	 * such as granule 4096.
	 */
	private final CommandStringArgument function = cmdArgs.addStringArgument("function", true, "summary");
	private final CommandStringArgument detail = cmdArgs.addStringArgument("detail", true, "all");
	private final CommandStringArgument granule = cmdArgs.addStringArgument("granule", true, "4096");

	public JITInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// The flag decides both the command group and monitorOp; localOutput() later reads
		// monitorOp, so only the print variant is checked against the selected VMs by
		// isSupported().
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, (localOutput ? MonitorOperation.GET_JIT_INFO : null)); 
	}

	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " information about JIT compiler and code cache";
	}
	public String getDetailedHelpText() {
		return getHelpText() + "\n" + "\n" + 
				"Function syntax\n" + "\n" +
				"  print jit info\n" +
				"        function={summary|CodeCache}\n" +
				"        detail={<detail>}\n" +
				"        granule={<granularity>}\n" +
				"\n" +
				"  function=summary\n" +
				"    prints some summary information about the state of the\n" +
				"    CodeCache and the JIT compiler. The detail and granule\n" +
				"    parameters are ignored.\n" + "\n" +
				"  function=CodeCache\n" +
				"    analyzes and prints detailed information about the CodeCache.\n" +
				"    The detail and granule parameters control which information\n" +
				"    is printed in what detail.\n" + "\n" +
				"  <detail> is one of\n" +
				"    all         - all of the below, in that order." + "\n" + 
				"                  This is the default. Prints a lot!!" + "\n" +
				"    analyze     - Examine the CodeHeap and remember the data in local\n" +
				"                  structures. Must be run before any other subfunction\n" +
				"                  can be requested.\n" +
				"    FreeSpace   - print free space information.\n" +
				"    MethodCount - print method count information.\n" +
				"    MethodSpace - print method space information.\n" +
				"    MethodAge   - print age information, compilationID based, nMethods only.\n" +
				"    MethodNames - print name information, includes signature where available.\n" +
				"    discard     - free all resources allocated by this function.\n" +
				"                  Helps keep memory footprint low.\n" +
				"\n" +
				"  <granularity>\n" +
				"    specifies the amount of storage space one aggregation element (one granule)\n" +
				"    represents. It is evaluated for the \"analyze\" subfunction only.\n" +
				"    Since the \"all\" subfunction implies \"analyze\", it also accepts this parameter.\n" +
				"    The granularity cannot be smaller than the segment size of the CodeCache.\n" +
				"    On the other hand, it should be smaller than 1/256 of the used CodeCache\n" +
				"    space to provide meaningful output. The default value is 4096 bytes.\n" +
				"\n";
	}
	public String getSyntax() {
		return getOpcode() + "[scope={summary|CodeCache}] [detail=<detail>] [granule=<granularity>]";
	}
	public String getOpcode() {
		return (localOutput() ? "print" : "dump") + " jit info";
	}
	protected  boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if( vms==null ) return false;
		String arg1 = function.getValue();
		// Values are trimmed so surrounding blanks do not reach the VM, e.g. " CodeCache " becomes
		// "CodeCache".
		arg1 = arg1.trim();
		String arg2 = detail.getValue();
		arg2 = arg2.trim();
		String arg3 = granule.getValue();
		arg3 = arg3.trim();
		for (Vm vm : vms) {
			// The dump variant prints no per-VM header, even when several VMs are selected.
			if ( localOutput() ) {
				if (vms.length > 1) {
					printVMHeader(vm);
				}
				// A null result from any VM makes printLines throw, which execute() reports and
				// which skips the VMs after it.
				printLines(vm.performOperation(MonitorOperation.GET_JIT_INFO, arg1, arg2, arg3));
			}
			else {
				// dump something...
				// better create a dump functionality.
				printLines(vm.performOperation(MonitorOperation.GET_JIT_INFO, "DUMP" + arg1, arg2, arg3));
			}
		}
		return true;
	}
}
