/*
 * Command that prints or dumps the class loader data graph of each selected VM. The constructor
 * flag chooses between local printing and having the VM dump the graph, and the help text, opcode
 * wording and the last argument passed to performOperation all follow that flag. The optional
 * details argument controls how much the graph includes.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

public class ClassLoaderDataGraphCommand extends Command {

    /**
     * Optional argument with default "", meaning neither loaders nor classes are requested.
     */
    private CommandStringArgument detail = cmdArgs.addStringArgument("details", true, "");

    /**
     * localOutput picks the opcode, the help text and the print or dump category. The dump
     * variant has the VM write the graph itself.
     */
    public ClassLoaderDataGraphCommand(JvmMonConsole jvmMon, boolean localOutput) {
        super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
              localOutput ? MonitorOperation.GET_CLASS_DATA_GRAPH_INFO : null);
    }

    @Override
    public String getOpcode() {
        return (localOutput() ? "print" : "dump") + " class loader data graph";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " [details=<loaders|classes>]";
    }

    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " the class loader data graph";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        // No selected VM means nothing ran, so the command reports failure.
        if (vms == null)
            return false;

        // "classes" implies loaders too; any other value, such as "foo", leaves both false and
        // sends "".
        boolean includeClasses = "classes".equals(detail.getValue());
        boolean includeLoaders = includeClasses || "loaders".equals(detail.getValue());

        for (Vm vm : vms) {
            // The header is printed only when output from several VMs would otherwise run
            // together.
            if (vms.length > 1)
                printVMHeader(vm);

            // The last argument is null for local printing and "dump" when the VM should write the
            // graph itself.
            printLines(vm.performOperation(MonitorOperation.GET_CLASS_DATA_GRAPH_INFO,
                    includeClasses ? "classes" : (includeLoaders ? "loaders" : ""), localOutput() ? null : "dump"));
        }

        return true;
    }
}
