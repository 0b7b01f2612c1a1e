/*
 * Implements the JVMMon command that asks each selected VM for JIT compiler and code cache
 * information. One class serves two commands, and the constructor flag localOutput picks between
 * them. Print mode uses VM_PRINT_OPERATION with GET_JIT_INFO and the opcode "print jit info". Dump
 * mode uses VM_DUMP_OPERATION with no monitor operation and the opcode "dump jit info".
 * getHelpText and getOpcode read the same flag, and executeInternal reads, trims and passes on the
 * three string arguments registered in the constructor.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Class which maps the "print jit info" JVMMon command.
 */
public class JITInformationCommand extends Command {

	/**
	 * Selects the subfunction, by default "summary"; the help text lists summary and CodeCache as
	 * its values. In dump mode its value is prefixed with DUMP before it is sent.
	 */
	private CommandStringArgument function;
	/**
	 * Chooses which CodeCache information is shown, by default "all", and is passed on unchanged
	 * apart from trimming.
	 */
	private CommandStringArgument detail;
	/**
	 * Granule size kept as a string, by default "4096"; it is not parsed or range-checked here, so
	 * any text the user gives reaches the VM as is.
	 */
	private CommandStringArgument granule;

	public JITInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// Both ternaries test the same flag and must stay in step: print mode binds GET_JIT_INFO,
		// while dump mode passes null for the operation.
		super(
			jvmMon,
			localOutput
				? CommandType.VM_PRINT_OPERATION
				: CommandType.VM_DUMP_OPERATION,
			localOutput
				? MonitorOperation.GET_JIT_INFO
				: null
			);
		// The third value for each argument is the one the detailed help names as the default, for
		// example 4096 bytes for the granule.
		function = cmdArgs.addStringArgument("function", true, "summary");
		detail = cmdArgs.addStringArgument("detail", true, "all");
		granule = cmdArgs.addStringArgument("granule", true, "4096");
	}

	public String getHelpText() {
		StringBuilder helptext = new StringBuilder();

		// Only the verb depends on the mode, so the print and dump commands share one description.
		helptext.append(
			localOutput() ? "Prints" : "Dumps"
			);
		helptext.append(
			" information about JIT compiler and code cache"
			);

		return helptext.toString();
	}

	public String getDetailedHelpText() {
		StringBuilder detailedHelpText = new StringBuilder();

		detailedHelpText.append(
			getHelpText());
		detailedHelpText.append("\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("Function syntax\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("  print jit info\n");
		detailedHelpText.append("        function={summary|CodeCache}\n");
		detailedHelpText.append("        detail={<detail>}\n");
		detailedHelpText.append("        granule={<granularity>}\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("  function=summary\n");
		detailedHelpText.append("    prints some summary information about the state of the\n");
		detailedHelpText.append("    CodeCache and the JIT compiler. The detail and granule\n");
		detailedHelpText.append("    parameters are ignored.\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("  function=CodeCache\n");
		detailedHelpText.append("    analyzes and prints detailed information about the CodeCache.\n");
		detailedHelpText.append("    The detail and granule parameters control which information\n");
		detailedHelpText.append("    is printed in what detail.\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("  <detail> is one of\n");
		detailedHelpText.append("    all         - all of the below, in that order.\n");
		detailedHelpText.append("                  This is the default. Prints a lot!!\n");
		detailedHelpText.append("    analyze     - Examine the CodeHeap and remember the data in local\n");
		detailedHelpText.append("                  structures. Must be run before any other subfunction\n");
		detailedHelpText.append("                  can be requested.\n");
		detailedHelpText.append("    UsedSpace   - print used space information (a list of the largest code blocks).\n");
		detailedHelpText.append("    FreeSpace   - print free space information.\n");
		detailedHelpText.append("    MethodCount - print method count information.\n");
		detailedHelpText.append("    MethodSpace - print method space information.\n");
		detailedHelpText.append("    MethodAge   - print age information, compilationID based, nMethods only.\n");
		detailedHelpText.append("    MethodNames - print name information, includes signature where available.\n");
		detailedHelpText.append("    discard     - free all resources allocated by this function.\n");
		detailedHelpText.append("                  Helps keep memory footprint low.\n");
		detailedHelpText.append("\n");
		detailedHelpText.append("  <granularity>\n");
		detailedHelpText.append("    specifies the amount of storage space one aggregation element (one granule)\n");
		detailedHelpText.append("    represents. It is evaluated for the \"analyze\" subfunction only.\n");
		detailedHelpText.append("    Since the \"all\" subfunction implies \"analyze\", it also accepts this parameter.\n");
		detailedHelpText.append("    The granularity cannot be smaller than the segment size of the CodeCache.\n");
		detailedHelpText.append("    On the other hand, it should be smaller than 1/256 of the used CodeCache\n");
		detailedHelpText.append("    space to provide meaningful output. The default value is 4096 bytes.\n");
		detailedHelpText.append("\n");

		return detailedHelpText.toString();
	}

	public String getSyntax() {
		StringBuilder syntax = new StringBuilder();

		syntax.append(getOpcode());
		syntax.append("[scope={summary|CodeCache}] ");
		syntax.append("[detail=<detail>] ");
		syntax.append("[granule=<granularity>]");

		return syntax.toString();
	}

	/**
	 * The same flag that chose the command type decides the opcode, so a print instance and a dump
	 * instance answer to different command strings.
	 */
	public String getOpcode() {
		return localOutput() ? "print jit info" : "dump jit info";
	}

	protected boolean executeInternal(String[] args)
		throws InvalidVmException, IOException {
		// A null selection ends the command with false before any argument is read.
		Vm[] vms = getSelectedVms();

		if (vms == null) {
			return false;
		}

		// The values are read and trimmed once and reused for every VM, so " CodeCache " is sent
		// as "CodeCache" to each of them.
		String functionValue = function.getValue();
		functionValue = functionValue.trim();
		String detailValue = detail.getValue();
		detailValue = detailValue.trim();
		String granuleValue = granule.getValue();
		granuleValue = granuleValue.trim();

		for (Vm vm : vms) {

			if (localOutput()) {
				// In print mode a header separates each VM's output, but only when more than one
				// VM is selected.
				if (vms.length > 1) {
					printVMHeader(vm);
					}

				printLines(
					vm.performOperation(
						MonitorOperation.GET_JIT_INFO,
						functionValue,
						detailValue,
						granuleValue
						)
					);
			} else {
				// Dump mode marks the request by prefixing the function name, so "summary" is sent
				// as "DUMPsummary". The reply lines are printed without any VM header, even when
				// several VMs are selected.
				String dumpFunctionValue = "DUMP" + functionValue;

				printLines(
					vm.performOperation(
						MonitorOperation.GET_JIT_INFO,
						dumpFunctionValue,
						detailValue,
						granuleValue
						)
					);
			}
		}

		// True is returned once every VM has answered. Any exception from performOperation leaves
		// the loop and propagates, and VMs later in the array are not asked.
		return true;
	}
}
