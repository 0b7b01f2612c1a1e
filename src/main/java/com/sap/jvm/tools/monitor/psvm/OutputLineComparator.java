/*
 * Orders rows by a list of sort keys. The constructor maps each requested column to its index in
 * the printed header, dropping keys whose column is not shown. compare then walks the kept keys in
 * order and returns the first non-zero cell comparison.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.ArrayList;
import java.util.Comparator;

public class OutputLineComparator implements Comparator<OutputLine> {
  
  private static class PreparedSortSpec {
    public final int colno;
    public final boolean ascending;
    private PreparedSortSpec(int colno, boolean ascending) {
      this.colno = colno;
      this.ascending = ascending;
    }
  }
  
  final PreparedSortSpec[] preparedSortOrder;
  
  public OutputLineComparator(SortSpec[] sortorder, OutputColumn[] headerColumns) {
    ArrayList<PreparedSortSpec> tmp = new ArrayList<PreparedSortSpec>();
    for (int sortColno = 0; sortColno < sortorder.length; sortColno++) {
      OutputColumn oc = sortorder[sortColno].column;
      int colno = -1;
      // The loop scans the whole header without stopping, so a column present twice would map to
      // its last index.
      for (int i = 0; i < headerColumns.length; i++) {
        if (headerColumns[i] == oc) {
          colno = i;
        }
      }
      // E.g. --sort=hpsz with header PID,CMD finds no index, so that key is ignored rather than
      // causing an error.
      if (colno != -1) { // sort column must be present in table
        boolean ascending = sortorder[sortColno].ascending;
        PreparedSortSpec pss = new PreparedSortSpec(colno, ascending);
        tmp.add(pss);
      }
    }
    preparedSortOrder = tmp.toArray(new PreparedSortSpec[tmp.size()]);
  }

  public int compare(OutputLine line1, OutputLine line2) {
    for (PreparedSortSpec pss: preparedSortOrder) {
      Cell leftCell = line1.values[pss.colno];
      Cell rightCell = line2.values[pss.colno];
      boolean ascending = pss.ascending;
      // The direction is handed to the cell, which applies it; this comparator never negates a
      // result itself.
      int cmp = leftCell.compareTo(rightCell, ascending);
      if (cmp != 0) {
        return cmp;
      }
    }
    // Rows equal on every key, or all rows when no key survived, compare as equal; Arrays.sort on
    // objects is stable, so such rows keep insertion order.
    return 0;
  }
}
