/*
 * Writes a tree model as semicolon-separated text, one line per exported item, in depth-first
 * order. Each child line follows its parent line, and its first visible column is indented by one
 * space per tree level. getCSV first calls prepareForExport and then walks the root items
 * recursively. Each consecutive run of unexported siblings collapses into one "..." line at that
 * level. The whole text is built in memory before it is written out.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv;

import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.typed.CSVTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;

public class CSVTypedTreeViewerImpl extends CSVAbstractModelViewer implements
    CSVTypedModelViewer {
  private TypedTreeModelImpl model;
  private final boolean selectedOnly;
  private final String comma;
  private final Quoter quoter;

	public CSVTypedTreeViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	  comma = ";";
	  quoter = new CSVQuoter(this.comma);
	}
	
  public void setModel(TypedTreeModelImpl model) {
    this.model = model;
    
  }

  public void writeCSV(PrintStream out, ProgressReporter progress)
      throws IOException {
    out.append(this.getCSV());
  }
  
  /**
   * Return a CSV representation of the tree
   * @return the CSV representation
   */
  private String getCSV() {
    StringBuilder buff = new StringBuilder();
    // writeItems only tests item.isSelected() and never looks at selectedOnly, so which items
    // appear depends on the selection state that prepareForExport leaves. This call must come
    // before the walk.
    this.model.prepareForExport(this.selectedOnly);
    this.writeItems(this.model.getRootItems(), 0, buff);
    return buff.toString();
  }
  
  /**
   * Write items
   * @param items the items
   * @param depth the depth
   * @param buff the buffer
   */
  private void writeItems(TreeModelItemImpl[] items, int depth, StringBuilder buff) {
    // Counts the current run of unselected siblings. For siblings A (selected), B, C, D
    // (selected), the output is the A line, one "..." line, then the D line. A trailing run is
    // flushed after the loop.
    int nrSkipped = 0;
    for (TreeModelItemImpl item : items) {
      if (item.isSelected()) {
        if (nrSkipped > 0) {
          this.writeNotExported(buff, depth);
          nrSkipped = 0;
        }
        boolean isFirst = true;
        for (int column = 0; column < this.model.getNrOfColumns(); column++) {
          if (this.model.isColumnVisible(column)) {
            if (!isFirst) {
              buff.append(comma);
            } else {
              // Indentation is written only before the first visible column, so the depth prefix
              // sits inside that cell's text.
              for (int i = 0; i < depth; i++) {
                buff.append(' ');
              }
            }
            isFirst = false;
            CSVRendererNode node = 
              (CSVRendererNode) this.model.getRendererForItem(item, column);
            buff.append(node.asCSVString(comma, quoter, true));
          } 
        }
        buff.append("\n");
        if (item.isExpanded()) {
          // The recursion goes only into expanded, selected items. Children of unselected items
          // are never visited, even when those children are selected.
          this.writeItems(item.getSubsOrChildren(), depth + 1, buff);
        }
      } else {
        nrSkipped++;
      }
    }
    if (nrSkipped > 0) {
      this.writeNotExported(buff, depth);
    }
  }

  /**
   * Write notExported line
   * @param buff the buffer
   * @param level the level
   */
  private void writeNotExported(StringBuilder buff, int level) {
    // With three visible columns and level 2, this writes "  ...;;" followed by a newline. With no
    // visible columns, the line is just the newline.
    boolean isFirst = true;
    for (int column = 0; column < this.model.getNrOfColumns(); column++) {
      if (this.model.isColumnVisible(column)) {
        if (!isFirst) {
          buff.append(comma);
        } else {
          for (int i = 0; i < level; i++) {
            buff.append(' ');
          }
          buff.append("...");
        }
        isFirst = false;
      } 
    }
    buff.append("\n");
  }
}
