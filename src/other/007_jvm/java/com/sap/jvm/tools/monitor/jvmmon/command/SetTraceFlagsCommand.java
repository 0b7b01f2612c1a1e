/*
 * Replaces the trace flags of every selected VM with a set built from numeric flag numbers. The
 * numbers come either from the flags argument, split on whitespace, or interactively from a
 * listing of all flags followed by one prompt per number. The set starts empty and fully replaces
 * each VM's flags. Returns false when no VMs are selected or the interactive session is cancelled
 * with -2.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class SetTraceFlagsCommand extends Command {
  private CommandStringArgument flagsArg;

  public SetTraceFlagsCommand(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
    flagsArg = cmdArgs.addStringArgument("flags", true, "");
  }

  @Override
  public String getHelpText() {
    return "sets trace flags of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getOpcode() + " flags=\"<flag_1> <flag_2> ... <flag_n>\"";
  }

  @Override
  public String getOpcode() {
    return "set trace flags";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();
    if (null == vms) {
      return false;
    }

    // This set always replaces each VM's flags entirely. A run with neither a flags value nor
    // interactive input therefore applies an empty set.
    VmTraceFlagsSet traceFlagsSet = new VmTraceFlagsSet();

    // non interactive mode
    String flagStr = flagsArg.getValue();
    if (flagStr.length() > 0) {

      // Splits on each single whitespace character. "3 5" yields 3 and 5, but "3  5" yields an
      // empty token, which fails parseInt and raises the IllegalArgumentException below.
      String[] flags = flagStr.split("\\s");

      for (String flag : flags) {
        try {
          traceFlagsSet.setFlag(getFlagForIndex(Integer.parseInt(flag)));
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("wrong argument value '" + flag + "' for integer arguments in '"
              + flagsArg.getKey() + "'");
        }
      }

      // interactive mode
    } else if (traceFlagsSet.getNrOfFlagsSet() == 0 && (args.length == 0) && (jvmMon.getInput() != null)) {
      // Lists each flag with the number the user must type for it.
      for (VmTraceFlag flag : VmTraceFlag.values()) {
        System.out.format("%3d: %s\n", getFlagIndex(flag), flag.toString());
      }

      System.out.println();
      System.out.println("All previously set flags will be deleted!");
      System.out.println();

      // -1 ends input and applies the set, -2 aborts, and end of input breaks out and applies the
      // flags gathered so far.
      int flag = -1;
      do {
        System.out.print("Add flag (-1 to finish, -2 to cancel): ");
        try {
          String line = jvmMon.getInput().readLine();
          if (line == null) {
            break;
          }
          flag = Integer.parseInt(line);
        } catch (NumberFormatException e) {
          // Any value other than -1 keeps the loop prompting.
          flag = 0;
          // Inside a do-while, continue jumps to the condition, so flag 0 keeps the loop going.
          continue;
        }

        if (flag == -2) {
          System.out.println("Cancelled.");
          // Returns before the apply loop, so no VM is changed.
          return false;
        }

        if (flag != -1) {
          traceFlagsSet.setFlag(getFlagForIndex(flag));
        }
      } while (flag != -1);
    }

    for (Vm vm : vms) {
      vm.setTraceFlags(traceFlagsSet);
    }

    return true;
  }

  /**
   * These two helpers translate between a flag and the number shown and typed in interactive mode.
   */
  private int getFlagIndex(VmTraceFlag flag) {
    return flag.getFlagnumber();
  }

  private VmTraceFlag getFlagForIndex(int index) {
    return VmTraceFlag.getFlagByFlagnumber(index);
  }
}
