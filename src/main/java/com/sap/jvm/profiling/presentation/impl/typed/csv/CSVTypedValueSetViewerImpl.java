/*
 * Exports a value-set model as a grid. A header row of quoted visible column names comes first,
 * then one row per model row, holding its quoted name and the quoted quantity for each visible
 * column. Every cell, including the empty leading header cell, is followed by a semicolon, so each
 * line ends with a trailing separator, and lines end with CRLF.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv;

import com.sap.jvm.profiling.presentation.impl.typed.TypedValueSetModelImpl;
import com.sap.jvm.profiling.presentation.typed.CSVTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;

public class CSVTypedValueSetViewerImpl
extends CSVAbstractModelViewer
implements CSVTypedModelViewer {

  private TypedValueSetModelImpl model;
  private final String comma;
  private final Quoter quoter;

  public CSVTypedValueSetViewerImpl() {
    comma = ";";
    quoter = new CSVQuoter(this.comma);
  }

  public void setModel(TypedValueSetModelImpl model) {
    this.model = model;

  }

  public void writeCSV(PrintStream out, ProgressReporter progress)
  throws IOException {
    out.append(this.getCSV());
  }

  /**
   * Return a CSV representation of the value set model
   * @return the CSV representation
   */
  private String getCSV() {
    StringBuilder buff = new StringBuilder();
    //First write the header
    buff.append(this.comma);
    // The leading comma above leaves an empty cell over the row-name column. For visible columns
    // "a" and "b", the header is ";" plus quoted "a", ";", quoted "b", ";".
    for (int col = 0; col < model.getNrOfColumns(); col++) {
      if (model.isColumnVisible(col)) {
        buff.append(this.quoter.quote(model.getColumnName(col)));
        buff.append(this.comma);
      }
    }
    buff.append("\r\n");
    // now the values
    for (int row = 0; row < model.getNrOfRows(); row++) {
      // The row name is turned into a string with toString, so a null row name throws
      // NullPointerException.
      buff.append(this.quoter.quote(model.getRowName(row).toString()));
      buff.append(this.comma);
      for (int col = 0; col < model.getNrOfColumns(); col++) {
        if (model.isColumnVisible(col)) {
          long value = model.getQuantity(row, col).getQuantity();
          // The long quantity is widened to double, so 42 becomes "42.0" and 10000000 becomes
          // "1.0E7", and longs above 2^53 can lose precision.
          buff.append(this.quoter.quote(Double.toString(value)));
          buff.append(this.comma);
        }
      }
      buff.append("\r\n");
    }
    return buff.toString();
  }
}
