package com.sap.jvm.profiling.util.threaddump.parser.lines;

/**
 * Lines written at VM startup, found at the very beginning of a thread dump.
 * They are recognized by fixed suffixes, or by the "trc file:" prefix.
 * 
 */
public class ThreadDumpVMStartupLine {

  // signal recognition patterns
  private static final String[] signalSuffix = { "stdout/stderr redirection", "stdout/stderr redirect", "SfCJavaVm: Java VM started.",
      "JHVM_LoadJavaVM: Java VM created OK." };

  /**
   * The suffixes must end the line exactly, so trailing whitespace stops a match. "trc file:" must
   * stand at the very start.
   */
  public static boolean recognizes(String line) {
    for (String suffix : signalSuffix) {
      if (line.endsWith(suffix)) {
        return true;
      }
    }
    if (line.startsWith("trc file:")) {
      return true;
    }
    return false;
  }

}
