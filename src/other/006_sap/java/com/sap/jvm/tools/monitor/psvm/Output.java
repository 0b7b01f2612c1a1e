/*
 * Collects table rows and prints them to standard output as aligned columns. add rejects rows
 * whose cell count differs from the header; printOutput sorts a copy of the rows, sizes each
 * column to its widest text, then prints the optional header, each row and any attributes.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Output {
	private final static int GAP_BETWEEN_COLUMNS = 2;
	private final OutputColumn[] header;
	private final List<OutputLine> lines;
		
	public Output(OutputColumn[] header) {
		this.header = header;
		this.lines = new ArrayList<OutputLine>();
	}
		
	public void add(OutputLine line) {
		if (line.values.length != header.length)
			throw new IllegalArgumentException("line does not match header.");
		
		lines.add(line);
	}
	
	private static void printPad(int n) {
		for (int i=0; i<n; i++) {
			System.out.print(' ');
		}
	}
	
	private static void printPaddedString(String s, int padlen) {
		System.out.print(s);
		int l = padlen - s.length();
		if (l > 0) {
			printPad(l);
		}
	}
	
	public final void printOutput(boolean printHeaderLine, SortSpec[] sortorder) {
		final OutputLineComparator comparator = new OutputLineComparator(sortorder, header);
		
		OutputLine[] sorted = lines.toArray(new OutputLine[lines.size()]);
		Arrays.sort(sorted, comparator);
		
		// Each width starts at the header text length and grows to the longest cell string; e.g.
		// header PID (3) with cells 7 and 12345 gives 5.
		int[] widths = new int[header.length];
		for(int colno=0; colno < header.length; colno++) {
			widths[colno] = header[colno].header.length();
		}
		
		for (OutputLine ol : sorted) {
			for(int colno=0; colno < header.length; colno++) {
				String v = ol.values[colno].toString();
				if (v.length() > widths[colno]) {
					widths[colno] = v.length();
				}
			}
		}
		
		
		if(printHeaderLine)
		{
			for(int colno=0; colno < header.length; colno++) {
				// All but the last column are padded to width plus the 2-space gap, so a width-5
				// column takes 7 characters; the last is printed unpadded.
				if (colno < header.length-1) {
					printPaddedString(header[colno].header, widths[colno] + GAP_BETWEEN_COLUMNS);
				} else {
					System.out.print(header[colno].header);
				}
			}
		}
		
		// Runs even when the header is skipped, so output then starts with an empty line.
		System.out.println();
		for (OutputLine ol : sorted) {
			for(int colno=0; colno < header.length; colno++) {
				Cell<?> cell = ol.values[colno];
				String s = cell.toString();
				if (colno < header.length-1) {
					printPaddedString(s, widths[colno] + GAP_BETWEEN_COLUMNS);
				} else {
					System.out.print(s);
				}
			}
			System.out.println();
			
			// Attributes print one key=value line per entry in sorted key order, then a dashed
			// separator.
			if (ol.attributes != null) {
				for (Map.Entry<String,String> entry: ol.attributes.entrySet()) {
					System.out.println(entry.getKey() + "=" + entry.getValue());
				}
				System.out.println("-----------------");
			}
		}
	}
}
