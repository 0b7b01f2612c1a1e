/*
 * Redirects where the console's print commands write. The console form installs a shared stdout
 * writer. The file form opens a ConsoleWriter on the named file, appending or overwriting. The
 * console flag, fixed at construction, decides whether the file and mode arguments are registered
 * and which branch executeInternal takes.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SetDumpFileCommand extends Command {
  private CommandStringArgument fileArg;
  private CommandStringArgument modeArg;
  
  /**
   * When true, fileArg and modeArg stay null, and executeInternal returns before reading them.
   */
  private boolean console;
  /**
   * Static, so every switch back to the console installs the same stdout writer instead of
   * creating a new one.
   */
  private final static ConsoleWriter CONSOLE_WRITER = new ConsoleWriter(System.out);

  public SetDumpFileCommand(JvmMonConsole jvmMon, boolean console) {
    super(jvmMon, Command.CommandType.JVMMON_OPERATION);
    this.console = console;
    if (!console) {
      fileArg = cmdArgs.addStringArgument("file", false, "dump.txt");
      modeArg = cmdArgs.addStringArgument("mode", true, "append");
    }
  }

  @Override
  public String getHelpText() {
    return (console ? "redirect print commands to console output" : "redirect print commands to local file");
  }

  @Override
  public String getDetailedHelpText() {
    if (console) {
      return getOpcode();
    } else {
      return getOpcode() + " file=<filename> [mode=<append|overwrite>]";
    }
  }

  @Override
  public String getOpcode() {
    return (console ? "print to console" : "print to file");
  }

  @Override
  protected boolean executeInternal(String[] args) throws IOException {

    // print to console
    if (console) {
      jvmMon.setOutput(CONSOLE_WRITER);
      return true;
    }

    String fileName = fileArg.getValue();
    // Only the exact, case-sensitive string "overwrite" truncates. Any other mode, for example
    // "Overwrite", appends.
    boolean append = !modeArg.getValue().equals("overwrite");

    if (fileName == null) {
      jvmMon.setOutput(CONSOLE_WRITER);
    } else {
      try {
        jvmMon.setOutput(new ConsoleWriter(fileName, append));
      } catch (FileNotFoundException e) {
        // setOutput was never reached, so the previous output writer stays in place.
        System.out.println("Couldn't open print file " + fileName);
        return false;
      }
    }
    return true;
  }
}
