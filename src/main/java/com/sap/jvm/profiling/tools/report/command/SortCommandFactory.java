/*
 * Parses "sort by <column> ascending" or "sort by <column> descending" into a SortCommand, prints
 * its usage text, and proposes completions from the column headers of the current table or tree
 * model. Column names are lowercased both when parsed and when proposed, so they line up with the
 * lowercased comparison in SortCommand. Completion works in two stages: first the "sort by "
 * prefix, then full commands for each column that fits what has been typed, narrowed to one
 * direction once a complete column name is followed by more text.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class SortCommandFactory implements ReportCommandFactory {
  private static final String SORT_PREFIX = "sort by ";
  public static final String ASCENDING_SUFFIX = " ascending";
  public static final String DESCENDING_SUFFIX = " descending";

  @Override
  public ReportCommand create(String command) {
    String c = command.trim();
    // Besides the prefix and a suffix, the input must be at least 8 + 11 + 1 = 20 characters,
    // measured against the longer descending suffix; this also keeps "sort by descending", where
    // prefix and suffix overlap, from reaching substring with an end before its start.
    if (!c.startsWith(SORT_PREFIX)
        || !(c.endsWith(ASCENDING_SUFFIX) || c.endsWith(DESCENDING_SUFFIX))
        || c.length() < (SORT_PREFIX.length() + DESCENDING_SUFFIX.length() + 1)) {
      return null;
    }
    
    boolean ascending = c.endsWith(ASCENDING_SUFFIX);
    // The column is the text between prefix and suffix, with inner spaces kept and then
    // lowercased: "sort by Self Time descending" gives substring(8, 17) = "Self Time", which
    // becomes "self time".
    String column = c.substring(
        SORT_PREFIX.length(),
        c.length() - (ascending ? ASCENDING_SUFFIX.length() : DESCENDING_SUFFIX.length())).toLowerCase();
    
    return new SortCommand(column, ascending);
  }

  @Override
  public boolean printUsage(String commandPrefix) {
    // Same prefix test as the goto and group usage printers: a null prefix always prints;
    // otherwise the trimmed input must be a start of "sort by " or must already begin with it.
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      if ((prefix.length() < SORT_PREFIX.length() && SORT_PREFIX.startsWith(prefix))
          || (prefix.length() >= SORT_PREFIX.length() && prefix.startsWith(SORT_PREFIX))) {
        // matches command prefix, so print usage string
      } else {
        return false;
      }
    }
    System.out.println("Sort the profiling data by a given column");
    System.out.println();
    System.out.println("Usage:");
    System.out.println("  sort by <column> ascending");
    System.out.println("  sort by <column> descending");
    System.out.println();
    System.out.println("Definitions:");
    System.out.println("  <column>               The name of the column to sort by.");
    System.out.println("                         The range of valid names is specific for each statistic or tree.");
    System.out.println("                         (All possible column names are shown in case the name is unknown.)");
    System.out.println();
    return true;
  }


  @Override
  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    Object context = executionContext.getController();
    // Proposals need a column spec, which only table and tree models provide here.
    if (!(context instanceof TableResourceController) && !(context instanceof TreeResourceController)) {
      // no resource Table/Tree to sort
      return;
    }
    
    // 1. If command string does not start with "sort by ", append "sort by ".
    if (SORT_PREFIX.startsWith(commandPrefix) && SORT_PREFIX.length() > commandPrefix.length()) {
      // Offered only while the raw input is a proper start of "sort by ".
      commands.add(SORT_PREFIX);
    }

    // 2. If command string does start with "sort by ", append all columns that match the current prefix.
    if (commandPrefix.startsWith(SORT_PREFIX)) {
      // The else branch below cannot be reached, because the guard at the top has already returned
      // for every other controller type.
      TypedColumnSpec spec = null;
      if (context instanceof TableResourceController) {
        TableResourceController controller = (TableResourceController) context;
        spec = controller.getModel().getSpec();
      } else if (context instanceof TreeResourceController) {
        TreeResourceController controller = (TreeResourceController) context;
        spec = controller.getModel().getSpec();
      } else {
        assert false;
      }
      
      // The typed column text is trimmed, so "sort by   self" and "sort by self" propose the same
      // entries.
      String columnPrefix = commandPrefix.substring(SORT_PREFIX.length()).trim();
      for (int i = 0; i < spec.getNrOfColumns(); ++i) {
        String column = spec.getColumnText(i).toLowerCase();
        // First case: the header begins with what has been typed, so both directions are proposed;
        // empty headers are skipped. For example, "sort by se" with header "self time" proposes
        // "sort by self time ascending" and "sort by self time descending".
        if (column.length() > 0 && column.startsWith(columnPrefix)) {
          commands.add(SORT_PREFIX + column + ASCENDING_SUFFIX);
          commands.add(SORT_PREFIX + column + DESCENDING_SUFFIX);
        }
        // Second case: the full header has been typed and more text follows. The trimmed remainder
        // is compared from offset 1 of each suffix, skipping its leading space: "self time desc"
        // leaves "desc", which starts "descending" but not "ascending", so only the descending
        // command is proposed.
        if (columnPrefix.startsWith(column) && columnPrefix.length() > column.length()) {
          String sortPrefix = columnPrefix.substring(column.length()).trim();
          if (ASCENDING_SUFFIX.startsWith(sortPrefix, 1)) {
            commands.add(SORT_PREFIX + column + ASCENDING_SUFFIX);
          }
          if (DESCENDING_SUFFIX.startsWith(sortPrefix, 1)) {
            commands.add(SORT_PREFIX + column + DESCENDING_SUFFIX);
          }          
        }
      }
    }
  }

}
