/*
 * Base for console commands: it holds the console, an optional monitor operation and an argument
 * set, and fixes the run order. The console calls execute, which parses the arguments into
 * cmdArgs, calls the subclass's executeInternal, and turns exceptions into a "failed" message.
 * Subclasses read the selected VMs through getSelectedVms and write results with printLines,
 * printLine and printVMHeader, which go to the console output's writer and, when a dump file is
 * set, add a result heading and a notice giving the file's absolute path.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandArguments;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 *  Base class for command object when presenting a list of 
 *  commands by monitor clients
 *
 */
public abstract class Command implements Comparable<Command> {
  protected JvmMonConsole jvmMon;
  protected final MonitorOperation monitorOp;
  /**
   * Subclasses register their arguments here, from field initializers or constructors;
   * parseArguments fills them, so their values only hold inside executeInternal.
   */
  protected CommandArguments cmdArgs = new CommandArguments();

  public final static String ANSI_BLACK_ON_WHITE = "\u001b[30;47m";
  public final static String ANSI_RESET = "\u001b[0m";
  
  /**
   * Sorts commands into categories; each constant has a numeric id from 0 to 7, an internal name
   * and a heading text.
   */
  public static enum CommandType {
    VM_PRINT_OPERATION (0, "VmPrintOperation",     "Print commands"),
    VM_DUMP_OPERATION  (1, "VmDumpOperation",      "Dump commands"),
    VM_ADMINISTRATION  (2, "VmAdministration",     "Admin commands"),
    VM_GC_OPERATION    (3, "VmGCOperation",        "GC commands"),
    VM_JIT_OPERATION   (4, "VmJITOperation",       "JIT commands"),
    VM_MISC_OPERATION  (5, "VmMiscOperation",      "VM commands"), 
    VM_CLUSTER_OPERATION(6, "VmCClusterOperation", "VM selection commands"),
    JVMMON_OPERATION   (7, "JvmmonOperation",      "Jvmmon commands");
    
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
  
  public Command (JvmMonConsole jvmMon, CommandType type) {
	  this.jvmMon = jvmMon;
	  this.monitorOp = null;
    this.cmdType = type;
  }
  
  public Command (JvmMonConsole jvmMon, CommandType type, MonitorOperation monitorOp) {
	  this.jvmMon = jvmMon;
	  this.monitorOp = monitorOp;
    this.cmdType = type;
  }
	
  /**
   * The print/dump subclasses pass an operation only for print output, so a non-null monitorOp
   * means results are fetched and printed here, not dumped by the VM.
   */
  protected boolean localOutput() {
	return monitorOp != null;
  }

  public CommandType getType() {
    return this.cmdType;
  }

  protected void printLines(List<String> lines) {
	printLines(lines, false);
  }
  
  /**
   * A null list throws UnsupportedOperationException, which execute turns into "failed: Got no
   * operation result". Trailing blanks are marked only when asked for and the output is an ANSI
   * console; the plain path prints every line as is.
   */
  protected void printLines(List<String> lines, boolean highlightTrailingBlanks) {
    if (lines != null) {
	  PrintWriter writer = jvmMon.getOutput().getPrintWriter();
	  
	  boolean dumpFile = jvmMon.getOutput().hasDumpFile(); 
	  
	  boolean isRealConsole = jvmMon.getOutput().isANSIConsole();
	  
	  if (dumpFile) {
        writer.println();
        writer.println("Result of " + getOpcode() + ":");
      }
      
      if (highlightTrailingBlanks && isRealConsole) {
        for (String line : lines) {
          if (line == null) {
        	continue;  
          }
          // The loop walks back over trailing spaces: for "ab  " the index ends at 2, giving "ab"
          // + highlight + "  " + reset. A line made only of spaces gets fully highlighted, and an
          // empty line prints plain.
          int indexOfLastTrailingBlank = -1;
          int lastIndex = line.length();
          while (lastIndex > 0 && line.charAt(lastIndex - 1) == ' ') {
            indexOfLastTrailingBlank = lastIndex - 1;
            lastIndex--;
          }
          if (indexOfLastTrailingBlank == -1) {
            writer.println(line);
          } else {
        	String lineNew = line.substring(0, indexOfLastTrailingBlank) + 
        			         ANSI_BLACK_ON_WHITE + 
        			         line.substring(indexOfLastTrailingBlank) + 
        			         ANSI_RESET;
            writer.println(lineNew);  
          }
	    }
      } else {
        for (String line : lines) {
          writer.println(line);
        }
      }
      writer.flush();
      
      if (dumpFile) {
        // File.getAbsolutePath resolves a relative dump file name against the working directory,
        // so the notice on standard output shows where the result went.
        String absoluteFilename = (new File(jvmMon.getOutput().getDumpFileName())).getAbsolutePath();
        System.out.println("-- printed to local file " + absoluteFilename);
      }
    } else {
      throw new UnsupportedOperationException("Got no operation result");
    }
  }

  protected void printLine(String line) {
    if (line != null) {
	  PrintWriter writer = jvmMon.getOutput().getPrintWriter();
	  
	  boolean dumpFile = jvmMon.getOutput().hasDumpFile(); 
	  
	  if (dumpFile) {
        writer.println();
        writer.println("Result of " + getOpcode() + ":");
      }
      
      writer.println(line);
      
      writer.flush();
      
      if (dumpFile) {
        String absoluteFilename = (new File(jvmMon.getOutput().getDumpFileName())).getAbsolutePath();
        System.out.println("-- printed to local file " + absoluteFilename);
      }
    } else {
      throw new UnsupportedOperationException("Got no operation result");
    }
  }

  protected void printVMHeader(Vm vm) throws InvalidVmException {
	PrintWriter writer = jvmMon.getOutput().getPrintWriter();  
    writer.println();
    // For VM index 3 with pid 1234 the header "VM with index 3 (pid=1234):" is 27 characters, and
    // an underline of 27 dashes follows it.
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

  public abstract String getHelpText();
  
  public abstract String getSyntax();
  
  public abstract String getDetailedHelpText();
  
  public abstract String getOpcode();

  /**
   * Arguments are parsed before executeInternal, so a bad argument stops the command before any VM
   * is touched and prints the usage text. A false result, an invalid VM handle or an unsupported
   * operation all print a message and return false; IOException passes on to the caller.
   */
  public boolean execute(String[] args) throws IOException {
    try {
      this.parseArguments(args);
      
      boolean result = executeInternal(args);
        if (!result) {
          System.out.println(getOpcode() + " failed."); 
        }
        return result;
    } catch (InvalidVmException e) {
      System.out.println(getOpcode() + " failed: Invalid VM handle. Is the VM still running?");
      return false;
    } catch (UnsupportedOperationException e) {
      System.out.println(getOpcode() + " failed: " + e.getMessage());
      return false;
    } catch (IllegalArgumentException e) {
      System.out.println(getOpcode() + " failed: " + e.getMessage());
      System.out.println("Usage: " + getDetailedHelpText());
      return false;
    }
  }

  // parses the command-specific arguments registered in cmdArgs
  protected void parseArguments(String[] args) throws IllegalArgumentException {
	cmdArgs.parse(args, jvmMon.getInput());  
  }

  protected abstract boolean executeInternal(String[] args)
            throws InvalidVmException, IOException;
  protected Vm[] getVms() {
    return jvmMon.getClusterConnection().getVms();
  }
  protected Vm getVm() {
    return jvmMon.getClusterConnection().getVm();
  }
  /**
   * An empty selection becomes null, so each subclass needs only one null check before looping.
   */
  protected Vm[] getSelectedVms() {
    Vm[] result = jvmMon.getClusterConnection().getSelectedVms();
    if (result != null && result.length == 0) {
      result = null;
    }
    return result;
  }

  /**
   * Commands sort by opcode in String order, for example "crash vm" before "deoptimize".
   */
  public int compareTo(Command o) {
    return this.getOpcode().compareTo(o.getOpcode());
  }
  
  /**
   * Commands with no monitor operation always count as supported. Otherwise the loop stops at the
   * first selected VM that supports the operation, and with no VMs selected the answer is false.
   */
  public boolean isSupported() throws InvalidVmException {
	if (this.monitorOp == null) {  
	  return true;
	}
	Vm[] vms = getSelectedVms();
	boolean supported = false; 
	if (vms != null) {
	  for (int i = 0; i < vms.length && !supported; i++) {
		supported = vms[i].supportsOperation(this.monitorOp);
	  }
	}
	return supported;
  }
}
