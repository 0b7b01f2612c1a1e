/*
 * Holds one table row: one cell per header column, plus optional attributes that Output prints
 * beneath the row when non-null.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.SortedMap;

public class OutputLine {
  public final Cell[] values;
  public final SortedMap<String, String> attributes;
  
  public OutputLine(Cell[] values, SortedMap<String, String> attributes) {
    this.values = values;
    this.attributes = attributes;
  }
}
