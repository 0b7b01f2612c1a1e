/*
 * One table row: its cells in header column order plus optional key/value attributes printed below
 * it.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.SortedMap;

public class OutputLine {
	public final Cell<?>[] values;
	public final SortedMap<String,String> attributes;
	
	public OutputLine(Cell<?>[] values, SortedMap<String,String> attributes) {
		this.values =values;
		this.attributes = attributes;
	}
}
