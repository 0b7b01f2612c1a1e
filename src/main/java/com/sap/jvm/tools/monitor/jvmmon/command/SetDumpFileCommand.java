package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This command redirects the output of the print commands either to a local file or back to the
 * console.
 */
public class SetDumpFileCommand extends Command {
  private CommandStringArgument fileArg;
  private CommandStringArgument modeArg;

  /**
   * Chooses the variant: when true, fileArg and modeArg stay null and are never read.
   */
  private boolean console;

  /** The console writer. */
  private final static ConsoleWriter CONSOLE_WRITER = new ConsoleWriter(System.out);

  /**
   * Creates the print command.
   * 
   * @param jvmMon
   *          the monitoring console.
   * @param console
   *          whether print commands are redirected to the console instead of a file.
   */
  public SetDumpFileCommand(final JvmMonConsole jvmMon, boolean console) {
    super(jvmMon, CommandType.JVMMON_OPERATION);

    this.console = console;

    if (!console) {
      this.fileArg = cmdArgs.addStringArgument("file", false, "dump.txt");
      this.modeArg = cmdArgs.addStringArgument("mode", true, "append");
    }
  }

  @Override
  public String getHelpText() {
    return this.console ? "Redirect print commands to console output"
        : "Redirect print commands to local file";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    if (this.console) {
      return getOpcode();
    }
    return getOpcode() + " file=<filename> [mode=<append|overwrite>]";
  }

  @Override
  public String getOpcode() {
    return this.console ? "print to console" : "print to file";
  }

  @Override
  protected boolean executeInternal(String[] args) throws IOException {
    if (this.console) {
      this.jvmMon.setOutput(CONSOLE_WRITER);
      return true;
    }
    String fileName = this.fileArg.getValue();
    // Any mode other than exactly "overwrite" appends, e.g. "Overwrite" or a typo still appends.
    final boolean append = !this.modeArg.getValue().equals("overwrite");

    // A null file name sends output back to the console.
    if (fileName == null) {
      this.jvmMon.setOutput(CONSOLE_WRITER);
    } else {
      try {
        // On FileNotFoundException setOutput is never called, so the previous output target stays
        // active; the message goes to stdout.
        this.jvmMon.setOutput(new ConsoleWriter(fileName, append));
      } catch (FileNotFoundException e) {
        System.out.println("Couldn't open print file " + fileName);
        return false;
      }
    }

    return true;
  }
}
