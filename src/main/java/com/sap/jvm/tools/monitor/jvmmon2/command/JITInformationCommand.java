/*
 * Registers one command that, depending on the constructor flag, either prints or dumps JIT
 * compiler and CodeCache data for every selected VM. The constructor declares three string
 * arguments. executeInternal reads and trims them, then passes them in the order function, detail,
 * granule to the VM's legacy GET_JIT_INFO operation. The same flag picks the opcode, the help text
 * and whether the request is made as a print or a dump, so an instance stays in one mode for its
 * whole life.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Gets information about the state of the JIT compiler and allocation of the code cache
 *
 */
public class JITInformationCommand extends Command
{
  /**
   * Sub-operation to run, defaulting to "summary"; in dump mode it is sent with a "DUMP" prefix.
   */
  private CommandStringArgument function;
  /**
   * Part of the CodeCache analysis to report, defaulting to "all"; it is forwarded as text and not
   * checked here.
   */
  private CommandStringArgument detail;
  /**
   * Granule size kept as text, default "4096"; nothing on this side parses it or checks its range,
   * so the VM receives whatever was typed, trimmed.
   */
  private CommandStringArgument granule;

  /**
   * Creates a new JITInformationCommand.
   *
   * @param   localOutput
   *          true to print the output, false to dump it
   */
  public JITInformationCommand(final JvmMonConsole jvmMon, final boolean localOutput)
  {
    // Print mode registers VM_PRINT_OPERATION with GET_JIT_INFO, and dump mode registers
    // VM_DUMP_OPERATION with no monitor operation. executeInternal uses GET_JIT_INFO's ID in both
    // modes.
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, (localOutput ? MonitorOperation.GET_JIT_INFO : null));

    function = cmdArgs.addStringArgument("function", true, "summary");
    detail = cmdArgs.addStringArgument("detail", true, "all");
    granule = cmdArgs.addStringArgument("granule", true, "4096");
  }

  @Override
  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps") + " information about JIT compiler and code cache";
  }

  @Override
  public String getDetailedHelpText() {
    return    getHelpText()                                                                + "\n"
            + "\n"
            + "Function syntax\n"
            + "\n"
            + "  print jit info\n"
            + "        function={summary|CodeCache}\n"
            + "        detail={<detail>}\n"
            + "        granule={<granularity>}\n"
            + "\n"
            + "  function=summary\n"
            + "    prints some summary information about the state of the\n"
            + "    CodeCache and the JIT compiler. The detail and granule\n"
            + "    parameters are ignored.\n"
            + "\n"
            + "  function=CodeCache\n"
            + "    analyzes and prints detailed information about the CodeCache.\n"
            + "    The detail and granule parameters control which information\n"
            + "    is printed in what detail.\n"
            + "\n"
            + "  <detail> is one of\n"
            + "    all         - all of the below, in that order.\n"
            + "                  This is the default. Prints a lot!!\n"
            + "    analyze     - Examine the CodeHeap and remember the data in local\n"
            + "                  structures. Must be run before any other subfunction\n"
            + "                  can be requested.\n"
            + "    FreeSpace   - print free space information.\n"
            + "    MethodCount - print method count information.\n"
            + "    MethodSpace - print method space information.\n"
            + "    MethodAge   - print age information, compilationID based, nMethods only.\n"
            + "    MethodNames - print name information, includes signature where available.\n"
            + "    discard     - free all resources allocated by this function.\n"
            + "                  Helps keep memory footprint low.\n"
            + "\n"
            + "  <granularity>\n"
            + "    specifies the amount of storage space one aggregation element (one granule)\n"
            + "    represents. It is evaluated for the \"analyze\" subfunction only.\n"
            + "    Since the \"all\" subfunction implies \"analyze\", it also accepts this parameter.\n"
            + "    The granularity cannot be smaller than the segment size of the CodeCache.\n"
            + "    On the other hand, it should be smaller than 1/256 of the used CodeCache\n"
            + "    space to provide meaningful output. The default value is 4096 bytes.\n"
            + "\n";
  }

  @Override
  public String getSyntax() {
    return getOpcode() + "[scope={summary|CodeCache}] [detail=<detail>] [granule=<granularity>]";
  }

  @Override
  public String getOpcode() {
    // Yields "print jit info" or "dump jit info", matching the "Prints"/"Dumps" prefix chosen in
    // getHelpText.
    return (localOutput() ? "print" : "dump") + " jit info";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    // A null selection ends the command with false before any argument is read or any VM is
    // contacted.
    final MonitoredVm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    // Values are trimmed so surrounding blanks never reach the VM; for example " CodeCache " is
    // sent as "CodeCache".
    String fun = function.getValue();
    fun = fun.trim();

    String det = detail.getValue();
    det = det.trim();

    String gran = granule.getValue();
    gran = gran.trim();

    for (final MonitoredVm vm : vms)
    {
      // In dump mode the same operation is called with true and the trimmed function gets the
      // prefix, so " summary " becomes "DUMPsummary"; no VM header is printed in that branch.
      if (localOutput()) {
        // The header appears only when more than one VM is selected, so a single-VM run prints the
        // result lines alone.
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        // False as the second argument marks a print request; the returned result lines are echoed
        // to the console.
        printLines(vm.performLegacyMonitorOperation(MonitorOperation.GET_JIT_INFO.getOperationID(), false, fun, det, gran).result);
      } else {
        // dump requests are marked by a "DUMP" prefix on the function
        printLines(vm.performLegacyMonitorOperation(MonitorOperation.GET_JIT_INFO.getOperationID(), true, "DUMP" + fun, det, gran).result);
      }
    }
    return true;
  }
}
