/*
 * Replaces the trace flags of each selected VM with a list of flag numbers. The numbers come from
 * the flags argument. When that argument is empty, no raw arguments were given and an input reader
 * exists, they come instead from an interactive prompt that first lists each VmTraceFlag with its
 * number. The collected list is copied into an int array and passed to setTraceFlags on every VM.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetTraceFlagsCommand extends Command {

	private CommandStringArgument flagsArg;

	public SetTraceFlagsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
		this.flagsArg = cmdArgs.addStringArgument("flags", true, "");
	}

	@Override
	public String getHelpText() {
		return "Sets trace flags of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return getOpcode() + " flags=\"<flag_1> <flag_2> ... <flag_n>\"";
	}

	@Override
	public String getOpcode() {
		return "set trace flags";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		List<Integer> flagList = new ArrayList<Integer>();

		String flagStr = flagsArg.getValue();
		if (flagStr.length() > 0) {
			// Splitting is on each single whitespace character, so flags="3 7" gives 3 and 7. Two
			// adjacent spaces give an empty token, which fails parsing below.
			String[] flags = flagStr.split("\\s");

			for (String flag : flags) {
				try {
					flagList.add(Integer.parseInt(flag));
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("wrong argument value '" + flag
							+ "' for integer arguments in '" + flagsArg.getKey() + "'");
				}
			}
		}
		else if (args.length==0 && jvmMon.getInput() != null) {

			for (VmTraceFlag flag : VmTraceFlag.values()) {
				System.out.format("%3d: %s\n", getFlagIndex(flag), flag.toString());
			}
			System.out.println();

			System.out.println("All previously set flags will be deleted!");
			System.out.println();

			int flag = -1;
			do {
				System.out.print("Add flag (-1 to finish, -2 to cancel): ");
				try {
					String line = jvmMon.getInput().readLine();
					// End of input stops the prompt and applies whatever numbers were entered so
					// far, possibly none.
					if (line == null) {
						break;
					}
					flag = Integer.parseInt(line);
				}
				catch (NumberFormatException e) {
					// Any value other than -1 keeps the loop prompting.
					flag = 0;
					continue;
				}

				if (flag == -2) {
					System.out.println("Cancelled.");
					return false;
				}

				// Entered numbers are not checked against the listed flags, and repeated numbers
				// are kept.
				if (flag != -1) {
					flagList.add(flag);
				}

			} while (flag != -1);
		}

		// The list is empty here when flags is empty but other arguments were given or no input
		// reader exists, so setTraceFlags then receives an empty array.
		int flags[] = new int[flagList.size()];
		for (int i=0;i<flags.length;++i) {
			flags[i] = flagList.get(i);
		}

		for (MonitoredVm vm : vms) {
			vm.setTraceFlags(flags);
		}

		return true;
	}

	/**
	 * Returns the number of the given trace flag.
	 *
	 * @param flag
	 * @return The number of the flag
	 */
	private int getFlagIndex(VmTraceFlag flag) {
		return flag.getFlagnumber();
	}

}
