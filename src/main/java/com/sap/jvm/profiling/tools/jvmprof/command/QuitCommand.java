/*
 * Ends the whole program with exit status 0 when run; it takes no arguments, and its usage text is
 * just the opcode.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

/**
 * Quits the program.
 */
public final class QuitCommand extends JvmProfCommand {

  
  public QuitCommand() {
  }
  
  public String getHelpText() {
    return "quits the program";
  }

  public String getDetailedHelpText() {
    StringBuilder info = new StringBuilder();
    info.append("Usage: ").append(getOpcode()).append("\n");
    return info.toString();
  }

  public String getOpcode() {
    return "quit";
  }

  protected boolean executeInternal(
    Argument[] args,
    ExecutionEnvironment execEnv) {

    // System.exit does not return, so the following return is never reached and only satisfies the
    // boolean signature.
    System.exit(0);
    return true;
  }

}
