/*
 * Parses the report commands "goto <name>" and "group as <name>" into ShowStatisticCommand
 * objects, prints their usage text and proposes completions for them. create turns the typed name
 * into a form with spaces removed and each word capitalized, and passes it together with the raw
 * name and a flag that tells the two commands apart. Parsing, usage printing and completion all
 * use the same two prefix constants, so changing a prefix changes all three together. Completions
 * are offered only for a ResourceController, and the candidate names come from
 * ShowStatisticCommand, looked up by that controller's class.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class ShowStatisticCommandFactory implements ReportCommandFactory {
  /**
   * Both prefixes end in a space, so a bare "goto" or "group as" is trimmed to a string that
   * matches neither, and create returns null.
   */
  private static final String SHOW_PREFIX = "goto ";
  private static final String GROUP_PREFIX = "group as ";

  @Override
  public ReportCommand create(String command) {
    String c = command.trim();
    boolean isShow = c.startsWith(SHOW_PREFIX);
    // A command counts as a group only when it is not a show; returning null signals that the text
    // is neither of these two commands.
    boolean isGroup = !isShow && c.startsWith(GROUP_PREFIX);
    if (!isShow && !isGroup) {
      return null;
    }
    final String statNameWithoutSpaces;
    String prefix = isShow ? SHOW_PREFIX : GROUP_PREFIX;
    // The name keeps any extra spaces that follow the prefix; trailing spaces were already removed
    // by the trim above.
    final String name = c.substring(prefix.length());

    StringBuilder buffer = new StringBuilder();
    
    // Starting with true capitalizes the first word too: "goto called method statistic" gives name
    // "called method statistic" and compact name "CalledMethodStatistic". Runs of spaces just keep
    // the flag set and are dropped.
    boolean capitalLetter = true;
    for (int i = 0; i < name.length(); ++i) {
      char character = name.charAt(i);
      if (character == ' ') {
        capitalLetter = true;
      } else {
        if (capitalLetter) {
          character = Character.toUpperCase(character);
          capitalLetter = false;
        }
        buffer.append(character);
      }
    }    
    statNameWithoutSpaces = buffer.toString();
    return new ShowStatisticCommand(statNameWithoutSpaces, name, isGroup);
  }

  @Override
  public boolean printUsage(String commandPrefix) {
    // The non-short-circuit | runs both printers, so both texts appear when both prefixes match,
    // as for a null or empty prefix; with || the group text would be skipped whenever the goto
    // text printed.
    return printUsageShow(commandPrefix)
      | printUsageGroup(commandPrefix);
  }
  
  private boolean printUsageShow(String commandPrefix) {
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // A null prefix prints unconditionally. Otherwise the trimmed prefix matches if it is a
      // start of "goto " (for example "go", or "goto" since trimming drops the space) or if it
      // already begins with the whole "goto " prefix; an empty string matches the first case.
      if ((prefix.length() < SHOW_PREFIX.length() && SHOW_PREFIX.startsWith(prefix))
          || (prefix.length() >= SHOW_PREFIX.length() && prefix.startsWith(SHOW_PREFIX))) {
        // matches command prefix, so print usage string
      } else {
        return false;
      }
    }
    System.out.println("Go to a statistic or tree, i.e. open the corresponding profiling data");
    System.out.println();
    System.out.println("Usage:");
    System.out.println("  goto <name>");
    System.out.println();
    System.out.println("Definitions:");
    System.out.println("  <name>                 The name of the statistic or tree to navigate to.");
    System.out.println("                         Examples are \"called method statistic\" or \"thread id statistic\".");
    System.out.println("                         (All possible statistics/trees are shown in case the name is unknown.)");
    System.out.println();
    return true;
  }
  
  private boolean printUsageGroup(String commandPrefix) {
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // Same matching rule as printUsageShow, applied to "group as ".
      if ((prefix.length() < GROUP_PREFIX.length() && GROUP_PREFIX.startsWith(prefix))
          || (prefix.length() >= GROUP_PREFIX.length() && prefix.startsWith(GROUP_PREFIX))) {
        // matches command prefix, so print usage string
      } else {
        return false;
      }
    }
    System.out.println("Group the profiling data as a different statistic");
    System.out.println();
    System.out.println("Usage:");
    System.out.println("  group as <name>");
    System.out.println();
    System.out.println("Definitions:");
    System.out.println("  <name>                 The name of the statistic used to group the profiling data.");
    System.out.println("                         Examples are \"called method statistic by class\".");
    System.out.println("                         (All possible statistics are shown in case the name is unknown.)");
    System.out.println();
    return true;
  }
  

  @Override
  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    // Candidate names depend on the controller's class, so nothing is added without a
    // ResourceController.
    Object context = executionContext.getController();
    if (!(context instanceof ResourceController)) {
      // no resource to apply a statistic on
      return;
    }

    // 1. If command string does not start with "goto ", append "goto ".
    if (SHOW_PREFIX.startsWith(commandPrefix) && SHOW_PREFIX.length() > commandPrefix.length()) {
      // Offered only while the raw, untrimmed input is a proper start of "goto ", for example
      // "go"; once the full prefix is typed, statistic names are proposed instead.
      commands.add(SHOW_PREFIX);
    }

    // 2. If command string does start with "goto ", append all statistics that match the current prefix.
    if (commandPrefix.startsWith(SHOW_PREFIX)) {
      // Text after "goto " is trimmed and compared case-sensitively with startsWith, so "goto
      // call" proposes every listed statistic whose name begins with "call".
      String statisticPrefix = commandPrefix.substring(SHOW_PREFIX.length()).trim();
      for (String statistic : ShowStatisticCommand.getPossibleStatistics(context.getClass())) {
        if (statistic.startsWith(statisticPrefix)) {
          commands.add(SHOW_PREFIX + statistic);
        }
      }
    }
    
    // 3. If command string does not start with "group as", append "group as ".
    if (GROUP_PREFIX.startsWith(commandPrefix) && GROUP_PREFIX.length() > commandPrefix.length()) {
      commands.add(GROUP_PREFIX);
    }

    // 4. If command string does start with "group as", append all grouping statistics that match the current prefix.
    if (commandPrefix.startsWith(GROUP_PREFIX)) {
      String statisticPrefix = commandPrefix.substring(GROUP_PREFIX.length()).trim();
      // Grouping uses its own name list from ShowStatisticCommand, so a name offered after "group
      // as " need not be offered after "goto ".
      for (String statistic : ShowStatisticCommand.getPossibleGroupingStatistics(context.getClass())) {
        if (statistic.startsWith(statisticPrefix)) {
          commands.add(GROUP_PREFIX + statistic);
        }
      }
    }
  }

}
