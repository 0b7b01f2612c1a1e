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

/**
 * Base class for console commands. Commands sort by opcode.
 */
public abstract class Command implements Comparable<Command> {

	protected JvmMonConsole jvmMon;

	/**
	 * Null for commands that need no VM operation. localOutput() and isSupported() depend on it.
	 */
	protected final MonitorOperation monitorOp;
	
	/**
	 * Initialised before any subclass field initialiser runs, so subclasses can declare their
	 * arguments in field initialisers.
	 */
	protected CommandArguments cmdArgs = new CommandArguments();

    /**
     * The field "name" is separate from Enum.name(): VM_PRINT_OPERATION.name is
     * "VmPrintOperation".
     */
    public static enum CommandType {
        VM_PRINT_OPERATION(0, "VmPrintOperation", "Print commands"),
        VM_DUMP_OPERATION(1, "VmDumpOperation", "Dump commands"),
        VM_ADMINISTRATION(2, "VmAdministration", "Admin commands"),
        VM_GC_OPERATION(3, "VmGCOperation", "GC commands"),
        VM_JIT_OPERATION(4, "VmJITOperation", "JIT commands"),
        VM_MISC_OPERATION(5, "VmMiscOperation", "VM commands"),
        VM_CLUSTER_OPERATION(6, "VmCClusterOperation", "VM selection commands"),
        JVMMON_OPERATION(7, "JvmmonOperation", "Jvmmon commands");

        public final String name;
        public final int id;
        public final String helpText;

        CommandType(int id, String name, String helpText) {
            this.id = id;
            this.name = name;
            this.helpText = helpText;
        }
    }
    
    private final CommandType cmdType;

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
        return cmdType;
    }

    /**
     * A null result becomes UnsupportedOperationException, which execute reports as "Got no
     * operation result". When writing to a file, each result gets its own heading, and the console
     * shows where it went.
     */
    protected void printLines(ArrayList<String> lines) {
		if (lines != null) {
            PrintWriter writer = jvmMon.getOutput().getPrintWriter();
            boolean dumpFile = jvmMon.getOutput().hasDumpFile();
            if ( dumpFile ) {
                writer.println();
                writer.println( "Result of " + getOpcode() + ":" );
            }
            for (String line : lines) {
                writer.println(line);
            }
            // Required because the PrintWriter does not flush on its own.
            writer.flush();
			if ( dumpFile ) {
				String absoluteFilename = new File( jvmMon.getOutput().getDumpFileName() ).getAbsolutePath();
	            System.out.println( "-- printed to local file " + absoluteFilename );
			}
		} else {
			throw new UnsupportedOperationException(
					"Got no operation result");
		}
	}

	protected void printLine(String line) {
		if (line != null) {
            PrintWriter writer = jvmMon.getOutput().getPrintWriter();
            boolean dumpFile = jvmMon.getOutput().hasDumpFile();
            if ( dumpFile ) {
                writer.println();
                writer.println( "Result of " + getOpcode() + ":" );
            }
            writer.println(line);
            writer.flush();
			if ( dumpFile ) {
				String absoluteFilename = new File( jvmMon.getOutput().getDumpFileName() ).getAbsolutePath();
	            System.out.println( "-- printed to local file " + absoluteFilename );
			}
		} else {
			throw new UnsupportedOperationException(
					"Got no operation result");
		}
	}

    /**
     * Underlines the header with dashes of the same length. "VM with index 2 (pid=1234):" has 27
     * characters, so it gets 27 dashes.
     */
    protected void printVMHeader(Vm vm) throws InvalidVmException {
        PrintWriter writer = jvmMon.getOutput().getPrintWriter();
        writer.println();
        String header = "VM with index " + vm.getVmIndex() + " (pid=" + vm.getStateInfo().getPid() + ")" + ":";
        writer.println(header);
        StringBuffer sb = new StringBuffer(header.length());
        for (int i = 0; i < header.length(); i++) {
            sb.append('-');
        }
        String bar = new String(sb.toString());
        writer.println(bar);
        writer.flush();
    }

	/**
	 * Returns a help text intended as one-line short description of the command.
	 * 
	 * @return the help text
	 */
	public abstract String getHelpText();

    /** Returns the syntax of the command
     *
     * @return the syntax
     */
    public abstract String getSyntax();

	/**
	 * Returns a detailed help text which describes all parameters and modifiers
	 * which can be used with the command.
	 * 
	 * @return the help text
	 */
	public abstract String getDetailedHelpText();

	/**
	 * Returns the opcode as String used to identify the command.
	 * 
	 * @return the opcode string
	 */
	public abstract String getOpcode();

	/**
	 * Parses the given arguments and executes the command. Failures are
	 * reported on System.out.
	 * 
	 * @param args
	 *            the command arguments
	 * @return true if the operation was successful, otherwise false.
	 * @throws IOException
	 *             if an IOException occurs during I/O.
	 */
	public boolean execute(String[] args) throws IOException {
		// Arguments are parsed before executeInternal, so bad arguments stop the command before
		// any VM is contacted. IOException propagates to the caller.
		try {
            parseArguments(args);
            boolean result = executeInternal(args);
            if (!result) {
                System.out.println(getOpcode() + " failed.");
            }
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
		    // Only argument errors also print the usage text.
		    System.out.println("Usage: " + getDetailedHelpText());
		    return false;
        }
    }

    protected void parseArguments(String[] args) throws IllegalArgumentException {
        cmdArgs.parse(args, jvmMon.getInput());
    }

    protected abstract boolean executeInternal(String[] args)
			throws InvalidVmException, IOException;

	/**
	 * Returns the handles of currently registered VMs.
	 * 
	 * @return the VM handles
	 */
	protected Vm[] getVms() {
		return jvmMon.getClusterConnection().getVms();
	}

	/**
	 * Returns the handle of the current VM.
	 * 
	 * @return the current VM
	 */
	protected Vm getVm() {
		return jvmMon.getClusterConnection().getVm();
	}

	/**
	 * Returns the handles of the selected VMs.
	 * 
	 * @return an array of selected VM handles, or null if no VM is selected
	 */
	protected Vm[] getSelectedVms() {
		// An empty selection is turned into null, so callers need to test only for null.
		Vm [] result = jvmMon.getClusterConnection().getSelectedVms();
		if ( result != null && result.length == 0 )
		    result = null;
		return result;
	}

	public int compareTo(Command o) {
		return this.getOpcode().compareTo(o.getOpcode());
	}

	/**
	 * Return true if at least one of the selected VMs supports this command
	 * (if it is a VM operation) or true (if the command is not a VM operation).
	 * @return See description.
	 * @throws InvalidVmException If a selected VM handle is invalid.
	 */
	public boolean isSupported() throws InvalidVmException {
		if( monitorOp == null ) {
			return true ; // jvmmon command, always supported
		}
		else {
			boolean supported = false;
			// With no VM selected the result is false. The loop stops at the first VM that
			// supports the operation.
			Vm[] vms = getSelectedVms();
			if ( vms != null ) {
				for (int i = 0; i < vms.length && !supported; i++) {
					supported = vms[i].supportsOperation(monitorOp);
				}
			}
			return supported;
		}
	}

}
