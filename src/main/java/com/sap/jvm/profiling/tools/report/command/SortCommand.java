/*
 * Applies a sort order on one named column to the table or tree model held by the current
 * controller, and returns the same context unchanged. The column name is resolved to an index by
 * comparing it with the lowercased column texts of the model's spec. An unknown name prints the
 * available columns to standard error and fails the command.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class SortCommand implements ReportCommand {
  /**
   * Passed straight to setSorting as the direction: 1 for ascending, -1 for descending.
   */
  private static final int ASCENDING = 1;
  private static final int DESCENDING = -1;
  /**
   * Compared with lowercased column headers, so it only matches when it is lowercase itself;
   * SortCommandFactory lowercases it when parsing.
   */
  private final String column;
  private final boolean ascending;

  public SortCommand(String column, boolean ascending) {
    this.column = column;
    this.ascending = ascending;
  }

  @Override
  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
    Object input = context.getController();
    int order = (ascending ? ASCENDING : DESCENDING);
    if (input instanceof TableResourceController) {
      TableResourceController controller = (TableResourceController) input;
      TypedTableModel model = controller.getModel();
      model.setSorting(getColumnIndex(model.getSpec()), order);
      if (context.isInteractive()) {
        System.out.println("Sorted by " + column + " in " + (ascending ? "ascending" : "descending") + " order.");
      }
    } else if (input instanceof TreeResourceController) {
      TreeResourceController controller = (TreeResourceController) input;
      TypedTreeModel model = controller.getModel();
      model.setSorting(getColumnIndex(model.getSpec()), order);
      if (context.isInteractive()) {
        System.out.println("Sorted by " + column + " in " + (ascending ? "ascending" : "descending") + " order.");
      }
    } else {
      // Any other controller type is rejected, with its class name in the message.
      throw new JvmProfReportException("Unsupported controller type for sort command: " + input.getClass().getName());
    }
    return context;
  }

  private int getColumnIndex(TypedColumnSpec spec) throws JvmProfReportException {
    for (int i = 0; i < spec.getNrOfColumns(); ++i) {
      // If headers repeat, the first column whose lowercased header equals the name is used.
      if (column.equals(spec.getColumnText(i).toLowerCase())) {
        return i;
      }
    }
    System.err.println("Unknown column: " + column);
    printPossibleColumns(spec);
    // The message is empty because the unknown name and the list of columns have already been
    // printed to standard error.
    throw new JvmProfReportException("");
  }
  
  private void printPossibleColumns(TypedColumnSpec spec) {
    System.err.println("Available Columns:");
    for (int i = 0; i < spec.getNrOfColumns(); ++i) {
      String name = spec.getColumnText(i);
      // Unnamed or blank headers are left out of the list because they cannot be typed as a column
      // name.
      if (name == null || "".equals(name.trim())) {
        continue;  // skip unnamed columns
      }
      System.err.println("  " + spec.getColumnText(i).toLowerCase());
    }
  }

}
