/*
 * Base class of all console commands. It keeps the console, an optional monitor operation, the
 * command's argument set and its category. execute parses arguments, runs the subclass's
 * executeInternal, and turns a false result or known exceptions into a message on standard output.
 * The helpers let subclasses get the selected VMs and write result lines to the console output,
 * with a header and a file notice when a dump file is set. Commands sort by opcode, and
 * isSupported checks the monitor operation against the selected VMs.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandArguments;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public abstract class Command implements Comparable<Command> {

    /**
     * Category of a command, each with a numeric id and a display name.
     */
    public enum CommandType {
        VM_PRINT_OPERATION(0, "VmPrintOperation"),
        VM_DUMP_OPERATION(1, "VmDumpOperation"),
        VM_MISC_OPERATION(2, "VmMiscOperation"),
        VM_ADMINISTRATION(3, "VmAdministration"),
        JVMMON_OPERATION(4, "JvmmonOperation");

        public final int id;
        public final String name;

        CommandType(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    protected JvmMonConsole jvmMon;
    /**
     * Besides naming the operation for the support check, a non-null value is what localOutput()
     * treats as print mode.
     */
    protected final MonitorOperation monitorOp;
    /**
     * Each command owns its own argument set; subclasses register their arguments on it in their
     * constructors.
     */
    protected CommandArguments cmdArgs = new CommandArguments();
    private final CommandType cmdType;

    /**
     * Commands built this way have no monitor operation, so localOutput() is false and
     * isSupported() is always true.
     */
    public Command(JvmMonConsole jvmMon, CommandType type) {
        this.jvmMon = jvmMon;
        this.monitorOp = null;
        this.cmdType = type;
    }

    public Command(JvmMonConsole jvmMon, CommandType type, MonitorOperation monitorOp) {
        this.jvmMon = jvmMon;
        this.monitorOp = monitorOp;
        this.cmdType = type;
    }

    protected boolean localOutput() {
        return (monitorOp != null);
    }

    public CommandType getType() {
        return this.cmdType;
    }

    // Helper methods
    protected void printLines(ArrayList<String> lines)
    {
        // If lines is null, the operation was not performed => we throw an exception in order to
        // notify the caller
        if (lines != null)
        {
            // When a dump file is set, the lines are preceded by a blank line and "Result of
            // <opcode>:", and a notice with the file's absolute path goes to standard output
            // rather than to the writer.
            PrintWriter writer = jvmMon.getOutput().getPrintWriter();
            boolean dumpFile = jvmMon.getOutput().hasDumpFile();

            if (dumpFile) {
                writer.println();
                writer.println("Result of "+getOpcode()+":");
            }

            for (String line : lines)
                writer.println(line);
            // The flush happens before the file notice, so the lines are written out before the
            // user is told where they went.
            writer.flush();
            if (dumpFile) {
                String absoluteFilename = new File(jvmMon.getOutput().getDumpFileName()).getAbsolutePath();
                System.out.println("-- printed to local file " + absoluteFilename);
            }
        }
        else
            throw new UnsupportedOperationException("Got no operation result");
    }

    protected void printLine(String line)
    {
        // If line is null, the operation was not performed => we throw an exception in order to
        // notify the caller
        if (line != null)
        {
            // Same scheme as printLines, applied to a single line.
            PrintWriter writer = jvmMon.getOutput().getPrintWriter();
            boolean dumpFile = jvmMon.getOutput().hasDumpFile();

            if (dumpFile) {
                writer.println();
                writer.println("Result of "+getOpcode()+":");
            }

            writer.println(line);
            writer.flush();
            if (dumpFile) {
                String absoluteFilename = new File(jvmMon.getOutput().getDumpFileName()).getAbsolutePath();
                System.out.println("-- printed to local file " + absoluteFilename);
            }
        }
        else
            throw new UnsupportedOperationException("Got no operation result");
    }


    protected void printVMHeader(Vm vm) throws InvalidVmException
    {
        PrintWriter writer = jvmMon.getOutput().getPrintWriter();
        writer.println();
        // For VM index 2 and pid 1234 the header is "VM with index 2 (pid=1234):", 27 characters
        // long, and the underline below it is 27 dashes.
        String header = "VM with index " + vm.getVmIndex() + " (pid=" + vm.getStateInfo().getPid() + ")" + ":";
        writer.println(header);
        StringBuffer sb = new StringBuffer(header.length());
        for (int i = 0; i < header.length(); i++)
            sb.append('-');
        String bar = new String(sb.toString());
        writer.println(bar);
        writer.flush();
    }

    // Command-specific methods which are overridden in derived classes
    public abstract String getHelpText();
    public abstract String getDetailedHelpText();
    public abstract String getOpcode();

    /**
     * Order: arguments are parsed first, so a bad argument fails before any VM is touched. An
     * invalid VM handle, an unsupported operation or a bad argument each print a message and
     * return false; only a bad argument also prints usage. An IOException is passed on to the
     * caller.
     */
    public boolean execute(String[] args) throws IOException {
        try {
            parseArguments(args);

            boolean result = executeInternal(args);
            if (!result)
                System.out.println(getOpcode() + " failed.");
            return result;
        }
        catch (InvalidVmException e) {
            System.out.println(getOpcode() + " failed: Invalid VM handle. Is the VM still running?");
            return false;
        }
        catch (UnsupportedOperationException e) {
            System.out.println(getOpcode() + " failed: " + e.getMessage());
            return false;
        }
        catch (IllegalArgumentException e) {
            System.out.println(getOpcode() + " failed: " + e.getMessage());
            System.out.println("Usage: " + getDetailedHelpText());
            return false;
        }
    }
    /**
     * Arguments are parsed together with the console's input source.
     */
    protected void parseArguments(String[] args) throws IllegalArgumentException {
        cmdArgs.parse(args, jvmMon.getInput());
    }
    /**
     * Subclasses return false when they did nothing, for example when no VM is selected, so that
     * execute prints the failure line.
     */
    protected abstract boolean executeInternal(String[] args) throws InvalidVmException, IOException;

    protected Vm[] getVms() {
        return jvmMon.getClusterConnection().getVms();
    }
    protected Vm getVm() {
        return jvmMon.getClusterConnection().getVm();
    }
    /**
     * An empty selection is turned into null so that subclasses need only one check before
     * returning false.
     */
    protected Vm[] getSelectedVms() {
        Vm[] result = jvmMon.getClusterConnection().getSelectedVms();
        if (result != null && result.length == 0)
            result = null;
        return result;
    }

    // Provides an alphabetical order of the command names
    public int compareTo(Command o) {
        // Ordering uses the opcode text only, so for example "dump class statistic" sorts before
        // "print class statistic".
        return getOpcode().compareTo(o.getOpcode());
    }

    /**
     * Commands without a monitor operation are always supported. Otherwise the result is true once
     * any selected VM supports the operation, and the loop stops there. With no selection the
     * result is false.
     */
    public boolean isSupported() throws InvalidVmException {
        if (this.monitorOp == null) {
            return true;
        }

        boolean supported = false;
        Vm[] vms = getSelectedVms();
        if (vms != null) {
            for( int i = 0; i < vms.length && !supported; ++i) {
                supported = vms[i].supportsOperation(this.monitorOp);
            }
        }
        return supported;
    }
}
