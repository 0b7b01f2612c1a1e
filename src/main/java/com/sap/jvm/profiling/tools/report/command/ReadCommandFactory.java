/*
 * Turns "read file <name>" into a ReadFileCommand, prints its help, and completes file paths.
 * Completion splits the typed path at the last platform separator, lists that directory (or the
 * working directory when there is no separator), and proposes entries that start with the typed
 * part and are either ".prf" files or directories, adding a separator to each directory so that
 * the next completion step goes into it.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.io.File;
import java.util.List;

public final class ReadCommandFactory implements ReportCommandFactory {
  /**
   * The trailing space means that "read file" with no name, once trimmed, does not match and
   * create returns null.
   */
  private static final String READ_FILE_PREFIX = "read file "; //$NON-NLS-1$
  
  /**
   * The platform's separator, used both to split the typed path and to mark directories in
   * proposals.
   */
  private final static char SEPARATOR = File.separatorChar;

  public ReportCommand create(String command) {
    String c = command.trim();
    if (!c.startsWith(READ_FILE_PREFIX))
      return null;
    
    if (c.startsWith(READ_FILE_PREFIX)) {
      // Surrounding spaces are removed from the name, so the file name itself cannot start or end
      // with a space.
      String name = c.substring(READ_FILE_PREFIX.length()).trim();
      return new ReadFileCommand(name);
    }
    
    return null;
  }

  public boolean printUsage(String commandPrefix) {
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // Any start of "read file ", including an empty or trimmed "read file", prints the help.
      if (!READ_FILE_PREFIX.startsWith(prefix))
        return false;
    }
    
    System.out.println("Read a profiling file and use it for further analysis"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Usage:"); //$NON-NLS-1$
    System.out.println("  read file <name>"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Definitions:"); //$NON-NLS-1$
    System.out.println("  <name>                 The name of the profiling file to use."); //$NON-NLS-1$
    System.out.println();
   
    return true;
  }

  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    if (READ_FILE_PREFIX.startsWith(commandPrefix) && READ_FILE_PREFIX.length() > commandPrefix.length())
      commands.add(READ_FILE_PREFIX);
    
    if (commandPrefix.startsWith(READ_FILE_PREFIX)) {
      // The path part is not trimmed, so spaces typed after "read file " become part of the file
      // prefix.
      String file = commandPrefix.substring(READ_FILE_PREFIX.length());
      
      // With the '/' separator, "read file logs/ru" gives file "logs/ru", index 4, filePrefix "ru"
      // and dir "logs/", and the dir is put back in front of each proposal.
      int separatorIndex = file.lastIndexOf(SEPARATOR);
      
      String filePrefix = separatorIndex < 0 ? file : file.substring(separatorIndex + 1);
      // Without a separator the working directory is listed and proposals carry only the bare
      // entry name.
      String dir = separatorIndex < 0 ? "." : file.substring(0, separatorIndex + 1); //$NON-NLS-1$
      boolean prependDir = separatorIndex >= 0;
        
      File directory = new File(dir);
      if (directory.exists()) {
        File[] files = directory.listFiles();
        
        // listFiles can return null even for an existing path, for example when it is not a
        // directory.
        if (files != null)
          for (File f : files) {
            // Only ".prf" files and directories are proposed; a directory gets a trailing
            // separator so the next completion lists its contents.
            if (f.getName().startsWith(filePrefix) && (f.getName().endsWith(".prf") || f.isDirectory())) //$NON-NLS-1$
            commands.add(READ_FILE_PREFIX + (prependDir ? dir : "") + f.getName() + (f.isDirectory() ? SEPARATOR : "")); //$NON-NLS-1$
          }
      }
    }
  }

}
