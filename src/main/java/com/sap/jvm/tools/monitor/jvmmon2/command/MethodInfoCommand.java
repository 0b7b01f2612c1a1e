/*
 * Defines "print methodinfo", which sends a method filter and a detail level to each selected VM's
 * legacy GET_METHOD_INFO operation and prints the returned lines. The single filter argument
 * carries both values: '!' marks in it are stripped off and turned into the detail level before
 * the request is made, so the VM never sees them.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

public class MethodInfoCommand extends Command
{
  // command arguments
  private CommandStringArgument flagsArg;

  public MethodInfoCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.GET_METHOD_INFO);

    // The default filter is "." when the user gives none.
    flagsArg = cmdArgs.addStringArgument("filter", false, ".");
  }

  @Override
  public String getHelpText() {
    return "Filters and prints (detailed) information about selected methods";
  }

  @Override
  public String getSyntax() {
    return getOpcode() + " filter=<filter>[!][!]";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getOpcode() {
    return "print methodinfo";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    final MonitoredVm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    String filter = flagsArg.getValue();
    filter = filter.trim();

    // Detail level: no '!' gives "false", one gives "true", and two in a row give "all". For
    // "java.lang.String!!" the first '!' is at index 16 and index 17 is also '!', so "all" is sent
    // with filter "java.lang.String"; "foo!" sends "true" with "foo".
    String showDetails = "false";
    final int indexOfShowDetailsMarker = filter.indexOf('!');
    if (indexOfShowDetailsMarker != -1)
    {
      // the number of "!" after the filter determines whether more
      // or less some details shall be displayed
      showDetails = "true";
      // The length check keeps charAt inside the string when '!' is the last character. Only the
      // first '!' and the character after it are examined, and everything from the first '!' on is
      // dropped, so "a!b" sends "true" with "a".
      if (filter.length() > (indexOfShowDetailsMarker + 1)
          && filter.charAt(indexOfShowDetailsMarker + 1) == '!') {
        showDetails = "all";
      }

      filter = filter.substring(0, indexOfShowDetailsMarker);
    }

    for (final MonitoredVm vm : vms)
    {
      if (vms.length > 1) {
        printVMHeader(vm);
      }

      printLines(vm.performLegacyMonitorOperation(MonitorOperation.GET_METHOD_INFO.getOperationID(), false, filter, showDetails).result);
    }
    return true;
  }
}
