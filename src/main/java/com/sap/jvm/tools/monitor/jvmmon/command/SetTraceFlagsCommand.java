/*
 * Builds a set of VM trace flags and applies it to every selected VM. The flags come either from
 * the space-separated numbers in the flags argument or, for a bare command with console input,
 * from a prompt that lists all flags and reads numbers one at a time. Numbers map to flags through
 * getFlagForIndex, and getFlagIndex gives the number shown in the listing. The VMs receive the set
 * only once it is complete, so cancelling applies nothing.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command sets the trace flags of a VM.
 */
public class SetTraceFlagsCommand extends Command {

  private CommandStringArgument flagsArg = cmdArgs.addStringArgument("flags", true, "");

  /**
   * Creates the set trace flags command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public SetTraceFlagsCommand(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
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
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    VmTraceFlagsSet traceFlagsSet = new VmTraceFlagsSet();

    final String flagStr = this.flagsArg.getValue();
    if (flagStr.length() > 0) {
      // Splits on single whitespace characters, so "3 7" gives 3 and 7, while a doubled space
      // yields an empty token that fails parsing and is reported as a wrong argument value.
      final String[] flags = flagStr.split("\\s");
      for (final String flag : flags) {
        try {
          traceFlagsSet.setFlag(getFlagForIndex(Integer.parseInt(flag)));
        } catch (final NumberFormatException nfe) {
          throw new IllegalArgumentException("wrong argument value '" + flag
              + "' for integer arguments in '" + this.flagsArg.getKey() + "'");
        }
      }
    } else if (traceFlagsSet.getNrOfFlagsSet() == 0) {
      // The prompt appears only when the command was typed without arguments and console input
      // exists; otherwise the empty set is passed to each VM.
      if (args.length == 0 && this.jvmMon.getInput() != null) {
        for (final VmTraceFlag rf : VmTraceFlag.values()) {
          System.out.format("%3d: %s\n", getFlagIndex(rf), rf.toString());
        }
        System.out.println();
        System.out.println("All previously set flags will be deleted!");
        System.out.println();
        int flag = -1;
        do {
          System.out.print("Add flag (-1 to finish, -2 to cancel): ");
          final String line = this.jvmMon.getInput().readLine();
          // End of input ends the prompt like -1 does, so the flags collected so far are still
          // applied.
          if (line == null) {
            // end of input finishes the selection
            break;
          }
          try {
            flag = Integer.parseInt(line);
          } catch (final NumberFormatException nfe) {
            // keep prompting on invalid input
            flag = 0;
            // continue jumps to the while condition, and because flag was just reset to 0 rather
            // than -1, prompting goes on.
            continue;
          }

          if (flag == -2) {
            System.out.println("Cancelled.");
            // Returning here skips the loop below, so no VM is touched and the flags entered so
            // far are dropped.
            return false;
          }

          if (flag != -1) {
            traceFlagsSet.setFlag(getFlagForIndex(flag));
          }
        } while (flag != -1);
      }
    }
    
    for (final Vm vm : vms) {
      vm.setTraceFlags(traceFlagsSet);
    }
    
    return true;
  }

  private int getFlagIndex(final VmTraceFlag flag) {
    return flag.getFlagnumber();
  }

  private VmTraceFlag getFlagForIndex(final int index) {
    return VmTraceFlag.getFlagByFlagnumber(index);
  }
}
