/*
 * Exports a ValueSetModel to CSV as a grid: a header row of visible column names, then one row per
 * model row holding its name and its values in the visible columns. Each cell is opened with
 * newCell before its content is added.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

import java.io.IOException;
import java.io.Writer;

public class CSVValueSetExporter implements CSVModelExporter {

  private final ValueSetModel model;

  public CSVValueSetExporter(ValueSetModel model) {
    this.model = model;
  }

  public void writeCSV(Writer stream, char decimalPoint, String comma, boolean includeColumnTitles, ProgressReporter reporter) throws IOException {
    CSVWriter writer = new CSVWriter(stream, decimalPoint, comma);
    
    // This empty first header cell sits above the row-name column, so the names line up with their
    // values.
    writer.newCell();
    for(int i = 0; i < model.getNrOfColumns(); i++) {
      if(model.isColumnVisible(i)) {
        writer.newCell();
        writer.add(model.getColumnName(i));
      }
    }
    writer.newLine();
    for(int i = 0; i < model.getNrOfRows(); i++) {
      writer.newCell();
      writer.add(model.getRowName(i).toString());
      // This uses the same visibility test as the header, so each row has as many cells as the
      // header.
      for(int j = 0; j < model.getNrOfColumns(); j++) {
        if(model.isColumnVisible(j)) {
          long value = model.getValue(i, j);
          writer.newCell();
          writer.add(value);
        }
      }
      writer.newLine();
    }
  }
}
