/*
 * Prints or dumps code blob information for every selected VM whose blobs match a name pattern.
 * The "name" argument is trimmed, and a '!' in it is removed and turns on disassembly details. The
 * same name and detail flag then go to each VM, either to fetch lines for Command.printLines or to
 * make the VM write a dump itself.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 *  Command object to print or dump information about code blobs
 *  existing in a VM when presenting a list of commands by monitor clients
 *
 */
public class CodeBlobsCommand extends Command {

  private CommandStringArgument flagsArg;

  public CodeBlobsCommand(JvmMonConsole jvmMon, boolean localOutput) {
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION 
                            : CommandType.VM_DUMP_OPERATION, 
          localOutput ? MonitorOperation.GET_CODE_BLOBS : null);
    
    // Registered after super() returns, so cmdArgs exists; the argument key "name" matches the key
    // shown by getSyntax.
    flagsArg  = cmdArgs.addStringArgument("name", false, ".");
  }

  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps") + 
           " information about code blobs with specified name";
  }

  public String getSyntax() {
    return getOpcode() + " name=<method name>[!]";
  }

  public String getDetailedHelpText() {
    return getHelpText() + ". \n" +
           "<method name> may contain the wildcards '?' and '*'.\n" +
           "Append '!' to print the disassembly in addition.\n\n" +
           "Examples:\n" +
           "  dump codeblobs java.util.ArrayList.size()I\n" +
           "  dump codeblobs java.util.HashMap.*";             
  }

  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " codeblobs";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    String name = flagsArg.getValue();
    // Trimming comes before the '!' search, so blanks around the whole value never reach the VM,
    // but blanks just before a '!' stay in the name.
    name = name.trim();
    
    boolean showDetails = false;
    // Everything from the first '!' onward is dropped and only sets showDetails:
    // "java.util.ArrayList.size()I!" becomes "java.util.ArrayList.size()I" with details on, while
    // a name with no '!' passes unchanged with details off.
    int indexOfShowDetailsMarker = name.indexOf('!');
    if (indexOfShowDetailsMarker != -1) {
      showDetails = true;
      name = name.substring(0, indexOfShowDetailsMarker);
    }

    for (Vm vm : vms) {
      if (localOutput()) {
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        // With print output, a null result makes printLines throw, and execute reports it; any VMs
        // left in the loop are then skipped.
        printLines(vm.getCodeblobs(name, showDetails));
      } else {
        vm.dumpCodeblobs (name, showDetails);
      }
    }

    return true;
  }

}
