/*
 * Sends the GET_JIT_INFO monitor operation to every selected VM with three trimmed string
 * arguments, and prints the lines each VM returns. The localOutput flag fixed at construction
 * chooses print or dump in several places: the command type given to the base class, the opcode
 * and help wording, and whether the function value is sent as is or with a "DUMP" prefix. No
 * argument value is checked here, so an unknown function or a non-numeric granule reaches the VM
 * unchanged.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Command that retrieves information about JIT compiler state.
 */
public class JITInformationCommand extends Command {
    /**
     * These initializers run after the superclass constructor returns, so the inherited cmdArgs is
     * already set by then; each last value matches the default named in the detailed help
     * (summary, all, 4096).
     */
    private CommandStringArgument function = cmdArgs.addStringArgument("function",true,"summary");
    private CommandStringArgument detail = cmdArgs.addStringArgument("detail",true,"all");
    private CommandStringArgument granule = cmdArgs.addStringArgument("granule",true,"4096");

    public JITInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // In dump mode the base class gets no MonitorOperation, yet executeInternal still calls
        // GET_JIT_INFO in both modes.
        super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, 
              localOutput ? MonitorOperation.GET_JIT_INFO : null);
    }

    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " information about JIT compiler and code cache";
    }
    
    @Override
    public String getDetailedHelpText() {
        final String eol = "\n";
        return getHelpText() + eol + eol + 
               "Function syntax" + eol + eol + 
               "  print jit info" + eol + 
               "        function={summary|CodeCache}" + eol + 
               "        detail={<detail>}" + eol +
               "        granule={<granularity>}" + eol + eol +
               "  function=summary" + eol + 
               "    prints some summary information about the state of the" + eol + 
               "    CodeCache and the JIT compiler. The detail and granule" + eol +
               "    parameters are ignored." + eol + eol +
               "  function=CodeCache" + eol +
               "    analyzes and prints detailed information about the CodeCache." + eol +
               "    The detail and granule parameters control which information" + eol +
               "    is printed in what detail." + eol + eol +
               "  <detail> is one of" + eol +
               "    all         - all of the below, in that order." + eol +
               "                  This is the default. Prints a lot!!" + eol + 
               "    analyze     - Examine the CodeHeap and remember the data in local" + eol +
               "                  structures. Must be run before any other subfunction" + eol +
               "                  can be requested." + eol +
               "    FreeSpace   - print free space information." + eol +
               "    MethodCount - print method count information." + eol +
               "    MethodSpace - print method space information." + eol + 
               "    MethodAge   - print age information, compilationID based, nMethods only." + eol +
               "    MethodNames - print name information, includes signature where available." + eol +
               "    discard     - free all resources allocated by this function." + eol + 
               "                  Helps keep memory footprint low." + eol + eol + 
               "  <granularity>" + eol + 
               "    specifies the amount of storage space one aggregation element (one granule)" + eol + 
               "    represents. It is evaluated for the \"analyze\" subfunction only." + eol + 
               "    Since the \"all\" subfunction implies \"analyze\", it also accepts this parameter." + eol + 
               "    The granularity cannot be smaller than the segment size of the CodeCache." + eol + 
               "    On the other hand, it should be smaller than 1/256 of the used CodeCache" + eol +
               "    space to provide meaningful output. The default value is 4096 bytes." + eol + eol;

    }

    @Override
    public String getSyntax() {
        return getOpcode() + "[scope={summary|CodeCache}] [detail=<detail>] [granule=<granularity>]";
    }

    @Override
    public String getOpcode() {
        // getSyntax starts with this text, so it reads "print jit info" or "dump jit info" there
        // as well.
        return (localOutput() ? "print" : "dump") + " jit info";
    }
    
    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        // A null selection ends the command with false before any argument is read or any VM is
        // contacted.
        if (vms == null) return false;

        String arg1 = this.function.getValue();
        arg1 = arg1.trim();

        String arg2 = this.detail.getValue();
        arg2 = arg2.trim();

        String arg3 = this.granule.getValue();
        // Values are only trimmed, not parsed: " CodeCache " arrives as "CodeCache", and granule
        // goes out as the text "4096".
        arg3 = arg3.trim();


        // Every VM receives the same values in the order function, detail, granule, one call per
        // VM in array order.
        for (Vm vm : vms) {
            // print output of operation to console
            if(localOutput()) {
            	// The header appears only when several VMs are selected, so output for a single VM
            	// has none.
            	if(vms.length > 1) printVMHeader(vm);
            	printLines(vm.performOperation(MonitorOperation.GET_JIT_INFO, new String[] {arg1, arg2, arg3}));
            }
            else { // dump output of operation to file
            	// The prefix is joined with no separator, so "summary" is sent as "DUMPsummary";
            	// this branch prints no VM header even when several VMs are selected.
            	printLines(vm.performOperation(MonitorOperation.GET_JIT_INFO, new String[] {"DUMP" + arg1, arg2, arg3}));
            }
            
        }

        // An exception from performOperation leaves the loop and propagates, so later VMs are
        // skipped and this line is not reached.
        return true;
    }
}
