/*
 * Collects table rows and prints them as aligned text columns on standard output. Rows are added
 * one by one, each checked against the header length. printOutput then sorts a copy, measures
 * every column, and prints the optional header and each row, followed by any per-row attributes.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Output {
  
  private static final int GAP_BETWEEN_COLUMNS = 2;
  
  private final OutputColumn[] header;
  
  private final ArrayList<OutputLine> lines;
  
  public Output(OutputColumn[] header) {
    this.header = header;
    lines = new ArrayList<OutputLine>();
  }
  
  /**
   * Rejecting a row whose cell count differs from the header lets printOutput index every column
   * of every row by header position.
   */
  public void add(OutputLine line) {
    if (line.values.length != header.length) {
      throw new IllegalArgumentException("line does not match header.");
    }
    lines.add(line);
  }
  
  private static void printPad(int n) {
    for (int i = 0; i < n; i++) {
      System.out.print(' ');
    }
  }
  
  /**
   * Pads on the right up to padlen; a longer string is printed whole and pushes the later columns
   * of that line to the right.
   */
  private static void printPaddedString(String s, int padlen) {
    System.out.print(s);
    final int l = padlen - s.length();
    if (l > 0) {
      printPad(l);
    }
  }
  
  public final void printOutput(boolean printHeaderLine, SortSpec[] sortorder) {
    // prepare sorting
    OutputLineComparator comparator = new OutputLineComparator(sortorder, header);
    OutputLine[] sorted = lines.toArray(new OutputLine[lines.size()]);
    // Sorting works on a copy, so the insertion order kept in lines is unchanged.
    Arrays.sort(sorted, comparator);
    // determine column-widths
    int[] widths = new int[header.length];
    for (int colno = 0; colno < header.length; colno++) {
      // Each width starts at its header length and grows to the longest cell text; e.g. header
      // "PID" with cells "7" and "12345" gives 5, printed as 7 characters with the gap.
      widths[colno] = header[colno].header.length();
    }    
    for (OutputLine ol: sorted) {
      for (int colno = 0; colno < header.length; colno++) {
        String v = ol.values[colno].toString();
        if (v.length() > widths[colno]) {
          widths[colno] = v.length();
        }
      }
    }
    // print header line
    if (printHeaderLine) {
      for (int colno = 0; colno < header.length; colno++) {
        // The last column is printed unpadded, so lines end without trailing spaces.
        if (colno < header.length - 1) {
          printPaddedString(header[colno].header, widths[colno] + GAP_BETWEEN_COLUMNS);
        } else {
          System.out.print(header[colno].header);
        }
      }
    }    
    System.out.println();
    // print data lines
    for (OutputLine ol: sorted) {
      for (int colno = 0; colno < header.length; colno++) {
        Cell cell = ol.values[colno];
        String s = cell.toString();
        if (colno < header.length - 1) {          
          printPaddedString(s, widths[colno] + GAP_BETWEEN_COLUMNS);
        } else {
          System.out.print(s);
        }
      }
      System.out.println();
      // Attributes follow their row as key=value lines in the sorted map's key order, closed by a
      // dashed separator.
      if (ol.attributes != null) {
        for (Map.Entry<String, String> entry : ol.attributes.entrySet()) {
          System.out.println(entry.getKey() + "=" + entry.getValue());
        }
        System.out.println("-----------------");
      }
    }
  }
  
}
