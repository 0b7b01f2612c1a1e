/*
 * Defines "print cluster memory information", which never queries a VM. executeInternal ignores
 * its arguments and any VM selection, prints one fixed line saying shared pool information is not
 * available, and returns true.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class PrintClusterMemoryInformationCommand extends Command
{
  public PrintClusterMemoryInformationCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Prints information about the memory consumption of the cluster";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getOpcode() {
    return "print cluster memory information";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    printLines("Shared Pool information not available");
    return true;
  }
}
