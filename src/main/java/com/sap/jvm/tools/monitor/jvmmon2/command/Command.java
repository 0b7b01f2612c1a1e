package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandArguments;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract command
 */
public abstract class Command implements Comparable<Command> {
	// members
	protected JvmMonConsole jvmMon;
	/**
	 * Null for commands without a local result. Non-null makes localOutput() true and makes
	 * isSupported() ask the selected VMs for the operation.
	 */
	protected final MonitorOperation monitorOp;
	/**
	 * Initialised at declaration, so it exists before subclass field initialisers call
	 * cmdArgs.addStringArgument.
	 */
	protected CommandArguments cmdArgs = new CommandArguments();
	/**
	 * ANSI SGR sequence for black text on a white background; it is written only to ANSI consoles.
	 */
	public final static String ANSI_BLACK_ON_WHITE 	= "\033[30;47m";
	public final static String ANSI_RESET 			= "\033[0m";
	
	// constants
	public static enum CommandType {		
		/**
		 * The ids follow declaration order 0..7. The name field is separate from the constant's
		 * name().
		 */
		VM_PRINT_OPERATION  (0, "VmPrintOperation",   "Print commands"),
		VM_DUMP_OPERATION   (1, "VmDumpOperation",    "Dump commands"),
		VM_ADMINISTRATION   (2, "VmAdministration",   "Admin commands"),
		VM_GC_OPERATION     (3, "VmGCOperation",      "GC commands"),
		VM_JIT_OPERATION    (4, "VmJITOperation",     "JIT commands"),
		VM_MISC_OPERATION   (5, "VmMiscOperation",    "VM commands"),
		VM_CLUSTER_OPERATION(6, "VmCClusterOperation","VM selection commands"),
		JVMMON_OPERATION    (7, "JvmmonOperation",    "Jvmmon commands");
		
		public final int id;
		public final String name;
		public final String helpText;
		
		CommandType(int id, String name, String helpText) {
			this.id = id;
			this.name = name;
			this.helpText = helpText;
		}
	} 
	private final CommandType cmdType;
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param type Command type
	 */
	public Command(JvmMonConsole jvmMon, CommandType type) {
		this.jvmMon = jvmMon;
		monitorOp = null;
		cmdType = type;
	}
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param type Command type
	 * @param monitorOp Monitor operation
	 */
	public Command(JvmMonConsole jvmMon, CommandType type, MonitorOperation monitorOp) {
		this.jvmMon = jvmMon;
		this.monitorOp = monitorOp;
		cmdType = type;
	}
	
	/**
	 * The result of this command may be returned locally
	 * @return boolean 
	 */
	protected boolean localOutput() {
		// Subclasses pass null as monitorOp for dump mode, so this doubles as the print/dump
		// switch.
		return monitorOp != null;
	}
	
	/**
	 * Retrieve the command type
	 * @return Command type
	 */
	public CommandType getType() {
		return cmdType;
	}
	
	/**
	 * Prints some lines
	 * @param lines Lines
	 */
	protected void printLines(String lines) {
		// Runs of CR and LF count as one break, so empty lines vanish. "a\r\n\r\nb" prints as two
		// lines.
		printLines(Arrays.asList(lines.split("[\n\r]+")));
	}
	
	/**
	 * Prints some lines
	 * @param lines Lines
	 * @param highlightTrailingBlanks Highlight trailing blanks
	 */
	protected void printLines(String lines, boolean highlightTrailingBlanks) {
		printLines(Arrays.asList(lines.split("[\n\r]+")), highlightTrailingBlanks);
	}
	
	/**
	 * Prints some lines
	 * @param lines Lines
	 */
	protected void printLines(List<String> lines) {
		printLines(lines, false);
	}
	
	/**
	 * Prints some lines
	 * @param lines Lines
	 * @param highlightTrailingBlanks Highlight trailing blanks
	 */
	protected void printLines(List<String> lines, boolean highlightTrailingBlanks) {
		// A null list means the VM gave no result. The UnsupportedOperationException below is
		// turned into a "failed:" message by execute().
		if(lines != null) {
			PrintWriter writer = jvmMon.getOutput().getPrintWriter();
			boolean dumpFile = jvmMon.getOutput().hasDumpFile();
			boolean isRealConsole = jvmMon.getOutput().isANSIConsole();
			
			// With a dump file, each result gets its own "Result of" heading so results can be
			// told apart in the file.
			if(dumpFile) {
				writer.println();
				writer.println("Result of " + getOpcode() + ":");
			}
			
			// Escape codes are only added on an ANSI console, so files and plain terminals never
			// receive them.
			if(highlightTrailingBlanks && isRealConsole) {
				// Highlight trailing blanks..?
				for(String line : lines) {
					// Null entries are skipped in this branch only.
					if(line == null) {
						continue;
					} else {
						int indexOfLastTrailingBlank = -1;

						// find position of trailing blanks
						int lastIndex = line.length();
						// This counts only space characters; tabs are not treated as trailing
						// blanks.
						while(lastIndex > 0 && line.charAt(lastIndex-1) == ' ') {
							indexOfLastTrailingBlank = lastIndex-1;
							lastIndex--;
						}

						if(indexOfLastTrailingBlank == -1) {
							writer.println(line);
						} else {					
							// For "ab  ", the index is 2, so "ab" is printed plain and the two
							// blanks are highlighted. An all-blank line is highlighted completely.
							writer.println(line.substring(0, indexOfLastTrailingBlank) + 
									       ANSI_BLACK_ON_WHITE + line.substring(indexOfLastTrailingBlank) + ANSI_RESET);
						}
					}
				}
			} else {
				// Print without highlighting
				for(String line : lines) {
					writer.println(line);
				}
			}
			
			// The flush comes before the notice, so the file holds the output by the time the path
			// is shown.
			writer.flush();
			if(dumpFile) {
				String absoluteFilename = new File(jvmMon.getOutput().getDumpFileName()).getAbsolutePath();
				// This notice goes to System.out, not to the writer, so the user sees it even when
				// output goes to the file.
				System.out.println("-- printed to local file " + absoluteFilename);
			}
		} else {
			throw new UnsupportedOperationException("Got no operation result");
		}
	}
	
	/**
	 * Prints a single line
	 * @param line Line
	 */
	protected void printLine(String line) {
		// Same rules as printLines: a null line raises UnsupportedOperationException, and a dump
		// file adds a heading.
		if(line != null) {
			PrintWriter writer = jvmMon.getOutput().getPrintWriter();
			boolean dumpFile = jvmMon.getOutput().hasDumpFile();
			
			if(dumpFile) {
				writer.println();
				writer.println("Result of " + getOpcode() + ":");
			}
			
			writer.println(line);
			writer.flush();
			
			if(dumpFile) {
				String absoluteFilename = new File(jvmMon.getOutput().getDumpFileName()).getAbsolutePath();
				System.out.println("-- printed to local file " + absoluteFilename);
			}
		} else {
			throw new UnsupportedOperationException("Got no operation result");
		}
	}
	
	/**
	 * Prints information about a VM
	 * @param vm VM
	 */
	protected void printVMHeader(MonitoredVm vm) {
		PrintWriter writer = jvmMon.getOutput().getPrintWriter();
		
		BoardWrapper board = vm.getBoard();
		
		writer.println();
				
		// print crucial attributes
		final String header = new StringBuilder().append("VM with index ").append(board.getVmIndex()).
															  append(" (pid=").append(board.getPid()).append(")").
															  append(":").toString();
		writer.println(header);
		StringBuffer sb = new StringBuffer(header.length());
		for(int i=0; i<header.length(); i++) {
			sb.append('-');
		}
		final String bar = new String(sb.toString());
		writer.println(bar);
		writer.flush();
	}
	
	/**
	 * Retrieves help text
	 * @return Help text
	 */
	public abstract String getHelpText();
	
	/**
	 * Retrieves syntax information
	 * @return Syntax information
	 */
	public abstract String getSyntax();
	
	/**
	 * Retrieves detailed help text
	 * @return Detailed help text.
	 */
	public abstract String getDetailedHelpText();
	
	/**
	 * Retrieves operation code of this command
	 * @return Opcode
	 */
	public abstract String getOpcode();
	
	/**
	 * Executes this command
	 * @param args Arguments
	 * @return true on success, otherwise false
	 */
	public boolean execute(String[] args) throws IOException {
		boolean result;
		
		// IOException is not caught here and propagates to the caller.
		try {
			// prepare execution by parsing specified arguments
			parseArguments(args);
			
			// execute this command
			result = executeInternal(args);
			// A false result, for example when no VM is selected or a crash is declined, prints a
			// generic failure line.
			if(!result) {
				System.out.println(getOpcode() + " failed.");
			}
			return result;
		} catch(UnsupportedOperationException e) {
			// Used for missing operation results; no usage text is shown.
			System.out.println(getOpcode() + " failed: " + e.getMessage());
			return false;
		} catch(IllegalArgumentException e) {
			// Argument errors from parseArguments also print the detailed help as usage.
			System.out.println(getOpcode() + " failed: " + e.getMessage());
			System.out.println("Usage: " + getDetailedHelpText());
			return false;
		}
	}
	
	/**
	 * Parses command arguments
	 * @param args Command arguments
	 * @throws IllegalArgumentException if command line has been malformed
	 */
	protected void parseArguments(String[] args) throws IllegalArgumentException {
		// Parsing fills the argument fields before executeInternal reads them.
		cmdArgs.parse(args, jvmMon.getInput());
	}
	
	/**
	 * Executes this command
	 * @param args Arguments
	 * @return true on success, otherwise false
	 * @throws IOException IO exception
	 */
	protected abstract boolean executeInternal(String[] args) throws IOException;
	
	/**
	 * Retrieves encapsulated VMs
	 * @return VMs
	 */
	protected MonitoredVm[] getVms() {
		return jvmMon.getClusterConnection().getVms();
	}

	/**
	 * Retrieves encapsulated VM
	 * @return VM
	 */
	protected MonitoredVm getVm() {
		return jvmMon.getClusterConnection().getVm();
	}
	
	/**
	 * Retrieves selected VMs
	 * @return Selected VMs, or null if none are selected
	 */
	protected MonitoredVm[] getSelectedVms() {
		MonitoredVm[] result = jvmMon.getClusterConnection().getSelectedVms();
		// An empty selection is mapped to null, so callers need only one check for "nothing to act
		// on".
		return (result == null || result.length != 0 ? result : null);
	}
	
	@Override
	public int compareTo(Command o) {		
		// Commands sort by opcode string, so two commands with the same opcode compare as equal.
		return getOpcode().compareTo(o.getOpcode());
	}
	
	/**
	 * Is the command supported by the connected VM(s)?
	 * @return true if supported, otherwise false
	 */
	public boolean isSupported() throws IOException {
		if(monitorOp == null) {
			return true;
		} else {
			MonitoredVm[] vms = getSelectedVms();
			boolean supported = false;
			if(vms != null) {
				// Each selected VM is asked for the operation until one answers "true".
				for(int i=0; i<vms.length && !supported; i++) {
					String answer = vms[i].performLegacyMonitorOperation(MonitorOperation.HAS_OPERATION.getOperationID(), false, monitorOp.getOperationID()).result;
					supported = answer != null && answer.startsWith("true");
				}
			}
			return supported;
		}
	}
}
