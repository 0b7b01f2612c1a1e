/*
 * Runs an interactive loop over report commands on the console, with completion proposals drawn
 * from the registry's factories. Each entered line is trimmed, expanded if it is a history
 * reference, and then handled as "history", as "exit" or "quit", or as a report command whose
 * returned context replaces the shell's context.
 */
package com.sap.jvm.profiling.tools.report;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.console.ConsoleReader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JvmProfReportShell {

  private final ConsoleReader input;
  private final ReportCommandRegistry registry;

  /**
   * Replaced after every successful command; the completor reads it, so proposals follow the
   * latest state.
   */
  private ReportExecutionContext context;

  public JvmProfReportShell(CommandLineParser parser, ReportExecutionContext context) {
    this.input = new ConsoleReader(new CommandCompletor());
    this.registry = new ReportCommandRegistry();
    this.context = context;
  }

  public void handleCommands() throws JvmProfReportException{
    String line;

    try{
      // The loop ends at end of input, when readLine returns null, on exit or quit, or when
      // reading throws.
      while ((line = input.readLine(false)) != null) {
        line = line.trim();

        // ignore empty lines
        if("".equals(line)) {
          continue;
        }

        // if history command get command line from history
        if(input.isHistoryCommand(line)) {
          // An expanded history line is echoed and then handled like typed input, so it can itself
          // be "history", "exit" or a report command.
          line = input.getHistoryCommand(line);

          // if history command is not valid continue
          if (line == null) {
            continue;
          }

          // output command string
          System.out.println(line);
        }

        if("history".equals(line)) {
          for (String history : input.getHistory()) {
            // Entries equal to "history" are left out of the listing.
            if(!history.equals("history")) {
              System.out.println(history);
            }
          }
          continue;
        }

        // terminate if exit or quit are entered
        if("exit".equals(line) || "quit".equals(line)) {
          break;
        }

        try{
          ReportCommand command = registry.getCommand(line);
          context = command.execute(context);
        } catch (JvmProfReportException e){
          input.printString(e.getMessage());
          input.printNewline();
        }
      }
    } catch (IOException e) {
      throw new JvmProfReportException("Error while reading input: " + e.getMessage());
    }
  }

  private final class CommandCompletor implements Completor {

    @Override
    public void complete(String buffer, List<String> candidates) {
      // Every factory adds its proposals to the same list, and the merged list is sorted once at
      // the end.
      for(ReportCommandFactory factory : registry.getCommandFactories())
        factory.getCommandProposals(buffer, candidates, context);
      Collections.sort(candidates);
    }

  }
}
