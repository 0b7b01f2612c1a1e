/*
 * Parses the jvmprof-report command line and runs report commands against one profiling file. run
 * checks the options and the single file argument, builds a ReportExecutionContext for that file,
 * and then either opens an interactive shell or executes the commands given by --command or read
 * from --file. Each command receives the context returned by the previous one, so commands build
 * on each other in order. Errors are printed to standard error followed by the usage text, and run
 * returns true, which main turns into exit status 1.
 */
package com.sap.jvm.profiling.tools.report;

import com.sap.jvm.internal.util.CommandLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JvmProfReport {

  // command line options
  private static final CommandLineParser.Option helpOption = new CommandLineParser.OptionalSwitch("h", "help");
  private static final CommandLineParser.Option questionOption = new CommandLineParser.OptionalSwitch("?", "?");
  /**
   * --command and --file exclude each other; setting either one switches run from the interactive
   * shell to batch execution.
   */
  private static final CommandLineParser.Option commandOption = new CommandLineParser.OptionalEqualsOption("c", "command");
  private static final CommandLineParser.Option fileOption = new CommandLineParser.OptionalEqualsOption("f", "file");

  // array of all options
  private static final CommandLineParser.Option[] options = {
    helpOption,
    questionOption,
    commandOption,
    fileOption
  };

  // print usage information
  private static void printUsage() {
    //           0        1         2         3         4         5         6         7         8         9
    //           0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890
    System.out.println("Executes user-defined reports on a profiling file.");
    System.out.println();
    System.out.println("Syntax: jvmprof-report [<options> ...] <profiling-file>");
    System.out.println();
    System.out.println("The following options are supported: ");
    System.out.println("-?, --?");
    System.out.println("            Print usage information (this message).");
    System.out.println("-c, --command=<command(s)>");
    System.out.println("            Executes the given commands as user-defined report.");
    System.out.println("            Commands are separated by a ';' character.");
    System.out.println("-f, --file=<command-file>");
    System.out.println("            Executes the commands specified in the given command file.");
    System.out.println("            Each command is expected to be on a separate line.");
    System.out.println("            Lines starting with a '#' character are ignored.");
    System.out.println("-h, --help");
    System.out.println("            Print usage information (this message).");
  }

  // check for too many arguments and conflicting options
  private static void checkArguments(CommandLineParser parser) throws JvmProfReportException{
    // Called only after run has seen at least one remaining argument, so the array here holds one
    // or more entries.
    String[] remainingArgs = parser.getRemainingArguments();

    // Exactly one profiling file is accepted; for example, two paths give "Too many arguments: [a,
    // b]".
    if(remainingArgs.length > 1){
      throw new JvmProfReportException("Too many arguments: " + Arrays.asList(remainingArgs));
    }

    assert remainingArgs.length == 1;

    // The directory test comes first, so a missing path gets "File not found" and an existing
    // directory gets its own message.
    File file = new File(remainingArgs[0]);
    if(file.isDirectory())
      throw new JvmProfReportException("Specified file is a directory: " + remainingArgs[0]);
    if(!file.exists())
      throw new JvmProfReportException("File not found: " + remainingArgs[0]);

    // The option conflict is checked after the file checks, so a bad file path is reported first.
    if(parser.isOptionSet(commandOption) && parser.isOptionSet(fileOption))
      throw new JvmProfReportException("Conflicting options: --command=<command(s)> and --file=<command-file>");
  }

  // run in interactive mode
  private static void runInteractively(CommandLineParser parser, ReportExecutionContext context) throws JvmProfReportException {
    new JvmProfReportShell(parser, context).handleCommands();
  }

  // run without displaying a shell
  private static void runNonInteractive(CommandLineParser parser, ReportExecutionContext context) throws JvmProfReportException {
    // Reached only when run found one of the two options set; checkArguments has already rejected
    // both being set.
    assert parser.isOptionSet(commandOption) || parser.isOptionSet(fileOption);

    String[] commands;
    if(parser.isOptionSet(commandOption)){
      commands = parseCommandOption(parser);
    } else {
      assert parser.isOptionSet(fileOption);
      commands = parseCommandFile(parser);
    }

    // An option that yields no commands ends here; for example, --command=";" passes the blank
    // check in parseCommandOption, but ";".split(";") returns an empty array, and a command file
    // holding only comments and blank lines gives an empty list.
    if(commands.length == 0) {
      throw new JvmProfReportException("No command(s) specified");
    }

    // create command registry
    ReportCommandRegistry registry = new ReportCommandRegistry();

    // execute commands
    ReportExecutionContext executionContext = context;
    // Holds the 1-based position of the current non-empty command for the error message; for "a;
    // ;b" with b failing, a raises it to 2, the blank entry is skipped without counting, and the
    // message reads "2. command failed (b): ...".
    int i = 1;
    for(String c : commands){
      c = c.trim();

      if("".equals(c))
        continue;

      // getCommand is called outside the try below, so an unknown command propagates without the
      // position prefix.
      ReportCommand command = registry.getCommand(c);
      try {
        // Each command's returned context replaces the current one, so later commands see the
        // state earlier ones produced.
        executionContext = command.execute(executionContext);
        ++i;
      } catch(JvmProfReportException e){
        throw new JvmProfReportException(i + ". command failed (" + c + "): " + e.getMessage());
      }
    }
  }

  // parse argument of --command=<command(s)> option
  private static String[] parseCommandOption(CommandLineParser parser) throws JvmProfReportException {
    // A value that is blank after trimming is rejected; otherwise the text is split on ';' with no
    // escaping, so a command can never contain a ';'.
    String commandValue = parser.getValue(commandOption, "");
    if("".equals(commandValue.trim())) {
      throw new JvmProfReportException("No command specified for --command=<command(s)>");
    }
    // Java's split drops trailing empty strings, so "a;b;" gives two entries, while the inner
    // blank in "a;;b" stays and is skipped by runNonInteractive.
    return commandValue.split(";");
  }

  // parse argument of --file=<command-file> option
  private static String[] parseCommandFile(CommandLineParser parser) throws JvmProfReportException {
    String file = parser.getValue(fileOption, "");

    List<String> commandList = new ArrayList<String>();
    String line;
    
    BufferedReader reader = null;
    
    try {
      reader = new BufferedReader(new FileReader(file));

      while((line = reader.readLine()) != null){
        // The '#' test runs on the raw line before trimming, so only lines whose first character
        // is '#' are dropped; an indented "  # x" is trimmed and kept as a command.
        if(line.startsWith("#"))
          continue;

        line = line.trim();
        if("".equals(line))
          continue;

        commandList.add(line);
      }
    } catch (IOException e) {
      // The IOException's own message is not kept; only the file path is reported.
      throw new JvmProfReportException("Failed reading command file: " + file);
    } finally {
      try{
        if(reader != null)
          reader.close();
      } catch (IOException e) {
        throw new JvmProfReportException("Failed closing command file: " + file);
      }
    }

    // Lines keep their file order, which is the order the commands execute in.
    return commandList.toArray(new String[commandList.size()]);
  }

  public static void main(String[] args){
    // Only a failed run makes the process exit with status 1; success and the help output return
    // normally.
    boolean failure = run(args);
    if(failure)
      System.exit(1);
  }

  /**
   * Returns true when parsing, the arguments or a command failed, and false on success or after
   * printing help.
   */
  public static boolean run(String[] args){
    try{
      CommandLineParser parser = new CommandLineParser(args, options, false);

      String[] remainingArgs = parser.getRemainingArguments();

      // A help switch or a missing profiling file prints the usage and counts as success, even
      // when other options were given.
      if(parser.isOptionSet(helpOption)
          || parser.isOptionSet(questionOption)
          || remainingArgs.length == 0){
        printUsage();
        return false;
      }

      checkArguments(parser);

      assert remainingArgs.length == 1;

      // Interactive mode is chosen only when neither --command nor --file is given.
      boolean isInteractive = !parser.isOptionSet(commandOption) && !parser.isOptionSet(fileOption);

      // The session registry is passed to the context and cleaned up in the finally below, whether
      // creating the context or running the commands succeeds or throws.
      SessionRegistry registry = new SessionRegistry();
      try {
        ReportExecutionContext context = ReportExecutionContext.create(registry, remainingArgs[0], isInteractive);
        if(isInteractive) {
          runInteractively(parser, context);
        } else {
          runNonInteractive(parser, context);
        }
      } finally {
        registry.cleanUp();
      }
      return false;
    } catch (CommandLineParser.UnknownOptionException e) {
      System.err.println("Unknown option '" + e.getMessage() + "'.");
    } catch (CommandLineParser.MissingOptionException e) {
      System.err.println("Mandatory option '" + e.getMessage() + "' missing.");
    } catch (CommandLineParser.MissingOptionValueException e) {
      System.err.println("Value of option '" + e.getMessage() + "' missing.");
    } catch (CommandLineParser.IllegalOptionFormatException e) {
      System.err.println("Format of option '" + e.getMessage() + "' illegal.");
    } catch (JvmProfReportException e) {
      System.err.println(e.getMessage());
    }

    // Every caught error, from the parser or from the report, falls through to here to print the
    // usage after its message.
    printUsage();
    return true;
  }
}
