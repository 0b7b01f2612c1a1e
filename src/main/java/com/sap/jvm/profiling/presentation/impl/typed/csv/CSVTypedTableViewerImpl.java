package com.sap.jvm.profiling.presentation.impl.typed.csv;

import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.table.TableModelItem;
import com.sap.jvm.profiling.presentation.typed.CSVTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This writes one line per table row, with fields separated by semicolons.
 */
public class CSVTypedTableViewerImpl
  extends CSVAbstractModelViewer
  implements CSVTypedModelViewer {
  
  private TypedTableModelImpl model;
  private final String comma;
  private final Quoter quoter;
  private final boolean selectedOnly;

  /**
   * Create a new viewer
   * @param selectedOnly indicates if only selected items should be exported
   */
  public CSVTypedTableViewerImpl(boolean selectedOnly) {
    this.selectedOnly = selectedOnly;
    // The same separator goes to the quoter, so quoting and field splitting agree.
    comma = ";";
    quoter = new CSVQuoter(comma);
  }
  
  /**
   * Set the model
   * @param model the model that is to be displayed
   */
  public void setModel(TypedTableModelImpl model) {
    this.model = model;
  }

  public void writeCSV(PrintStream out, ProgressReporter progress) throws IOException {
    out.append(this.getCSV());
  }

  /** 
   * Create a CSV string representing the content of the table
   * @return the CSV string
   */
  private String getCSV() {
    StringBuilder result = new StringBuilder();
    // Each run of consecutive rows that are not exported collapses into one "..." line. For
    // example, selected, skipped, skipped, selected gives line, "...", line.
    int nrSkipped = 0;
    // The model must be set before export, or this throws NullPointerException.
    for (int i = 0; i < model.getNrOfItems(); i++) {
      TableModelItem item = model.getItem(i);
      // When selectedOnly is false, every row is written whatever its selection state.
      if (item.isSelected() || !selectedOnly) {
        if (nrSkipped > 0) {
          addSkipped(result);
          nrSkipped = 0;
        }
        boolean isFirst = true;
        for (int column = 0; column < model.getNrOfColumns(); column++) {
          if (model.isColumnVisible(column)) {
            if (!isFirst) {
              result.append(this.comma);
            }
            isFirst = false;
            CSVRendererNode node = (CSVRendererNode) model.getRendererForItem(item, column);
            result.append(node.asCSVString(this.comma, this.quoter, true));
          } 
        }
        result.append("\n");
      } else {
        nrSkipped++;
      }
    }
    // This handles a run of skipped rows at the end of the table.
    if (nrSkipped > 0) {
      addSkipped(result);
    }
    return result.toString();
  }

  /**
   * Add skipped information
   * @param buff the buffer to add the information
   */
  private void addSkipped(StringBuilder buff) {
    // The marker row has as many fields as a data row. For example, with three visible columns it
    // is "...;;".
    boolean isFirst = true;
    for (int column = 0; column < model.getNrOfColumns(); column++) {
      if (model.isColumnVisible(column)) {
        if (!isFirst) {
          buff.append(this.comma);
        } else {
          buff.append("...");
        }
        isFirst = false;
      } 
    }
    buff.append("\n");
  }
}
