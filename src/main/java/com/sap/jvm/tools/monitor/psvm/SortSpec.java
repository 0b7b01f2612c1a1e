/*
 * Pairs a column with a sort direction; defaultSortOrder supplies ascending by PID as a new array
 * on each call.
 */
package com.sap.jvm.tools.monitor.psvm;

public final class SortSpec {
  public final OutputColumn column;
  public final boolean ascending;
  
  public SortSpec(OutputColumn column, boolean ascending) {
    this.column = column;
    this.ascending = ascending;
  }
  
  public static SortSpec[] defaultSortOrder() {
    return new SortSpec[] { new SortSpec(OutputColumn.PID, true) };
  }
}
