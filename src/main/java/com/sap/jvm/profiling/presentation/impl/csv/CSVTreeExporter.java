package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the tree depth first, one row per selected item. Depth is shown as leading spaces in the
 * first visible column.
 */
public class CSVTreeExporter implements CSVModelExporter {

  private final TreeModel model;
  private final boolean selectedOnly;
  
  public CSVTreeExporter(TreeModel model, boolean selectedOnly) {
    this.model = model;
    this.selectedOnly = selectedOnly;
  }
  
  public void writeCSV(Writer stream, char decimalPoint, String comma, boolean includeColumnTitles, ProgressReporter reporter) throws IOException {
    CSVWriter writer = new CSVWriter(stream, decimalPoint, comma);
    if (includeColumnTitles) {
      for (int column : model.getColumnOrder()) {
        if (model.isColumnVisible(column)) {
          writer.newCell();
          writer.add(model.getColumnText(column));
        }
      }
      writer.newLine();
    }
    
    // The model is prepared before its root items are read.
    TreeUtils.prepareForExport(model, selectedOnly);
    writeItems(model.getRootItems(), 0, writer);
  }

  private void writeItems(TreeModelItem[] items, int indent, CSVWriter writer) {
    // A run of unselected siblings becomes a single "..." row at the same depth.
    int nrSkipped = 0;
    
    for(TreeModelItem item : items) {
      if(item.isSelected()) {
        // The pending run is written first, so the marker sits where the skipped items were.
        if(nrSkipped > 0) {
          writeNotExported(writer, indent);
          nrSkipped = 0;
        }

        boolean isFirst = true;
        for(int column : model.getColumnOrder()) {
          if(!model.isColumnVisible(column)) { 
            continue;
          }
          
          writer.newCell();
          if(isFirst) {
            // One space per level, only in the first visible column.
            for(int i = 0; i < indent; i++) {
              writer.add(" ");
            }
          }
          isFirst = false;

          // A null renderer leaves the cell empty.
          CSVRendererNode node = (CSVRendererNode)model.getRendererForItem(item, column);
          if(node != null) {
            node.add(writer, true);
          }
        }
        writer.newLine();

        // Only expanded items are descended into. Children of unselected items are never written.
        if(item.isExpanded()) {
          writeItems(item.getSubsOrChildren(), indent + 1, writer);
        }
      } else {
        nrSkipped++;
      }
    }

    // Writes a run of skipped items at the end of the sibling list.
    if(nrSkipped > 0) {
      writeNotExported(writer, indent);
    }
  }

  /**
   * Writes a row with "..." after the indent in the first visible column and empty cells in the
   * other visible columns.
   */
  private void writeNotExported(CSVWriter writer, int indent) {
    boolean isFirst = true;
    for(int column : model.getColumnOrder()) {
      if(!model.isColumnVisible(column)) { 
        continue;
      }
      
      writer.newCell();
      if(isFirst) {
        for(int i = 0; i < indent; i++) {
          writer.add(" ");
        }
        writer.add("...");
      }
      isFirst = false;
    }
    writer.newLine();
  }
}
