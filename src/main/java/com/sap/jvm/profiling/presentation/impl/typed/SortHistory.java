/*
 * Keeps the ordered list of column sorts that reproduces a table's current order, newest sort at
 * index 0, and saves or restores it through a versioned resource stream. notifySortPerformed
 * updates the list after each sort, and the getters read entries below getNrOfNeededSorts.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SortHistory {

	private final static int VERSION = 0;
	
	// 0 <= getNrOfNeededSorts() <= columns.length
	private final int[] columns;
	private final int[] directions;
	private int nrOfNeededSorts;
	
	/**
	 * Every column slot starts at -1, meaning no column; directions and the count start at 0.
	 */
	public SortHistory(int nrOfColumns) {
		this.columns = new int[nrOfColumns];
		this.directions = new int[nrOfColumns];
		for(int i = 0; i < nrOfColumns; i++) {
			columns[i] = -1;
		}
	}

	/**
	 * Reads the fields in the same order write emits them: version, column count and values,
	 * direction count and values, then the sort count.
	 */
	public SortHistory(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION, VERSION);
		columns = new int[reader.readInt32()];
		for(int i = 0; i < columns.length; i++) {
			columns[i] = reader.readInt32();
		}
		directions = new int[reader.readInt32()];
		for(int i = 0; i < directions.length; i++) {
			directions[i] = reader.readInt32();
		}
		nrOfNeededSorts = reader.readInt32();
	}

	private SortHistory(int[] columns, int[] directions, int nrOfNeededSorts) {
		this.columns = columns.clone();
		this.directions = directions.clone();
		this.nrOfNeededSorts = nrOfNeededSorts;
	}
	
	public SortHistory copy() {
		return new SortHistory(columns, directions, nrOfNeededSorts);
	}
	
	public void notifySortPerformed(int column, int direction) {
		// direction 0 means unsorted
		if(direction == 0) {
			// Directions keep their old values but lie beyond the count, so the getters never
			// reach them.
			nrOfNeededSorts = 0;
			for(int i = 0; i < columns.length; i++) {
				columns[i] = -1;
			}
			return ;
		}
		for(int i = 0; i < columns.length; i++) {
			if(columns[i] == column) {
				// A column already recorded moves to the front: entries 0..i-1 shift one right
				// over slot i, so the count is unchanged; columns [2,5,7] sorted on 7 become
				// [7,2,5].
				System.arraycopy(columns, 0, columns, 1, i);
				System.arraycopy(directions, 0, directions, 1, i);
				columns[0] = column;
				directions[0] = direction;
				return;
			}
		}
		// A new column is pushed in front of the current entries; columns [2,5] with count 2,
		// sorted on 7, become [7,2,5] with count 3.
		System.arraycopy(columns, 0, columns, 1, nrOfNeededSorts);
		System.arraycopy(directions, 0, directions, 1, nrOfNeededSorts);
		columns[0] = column;
		directions[0] = direction;
		nrOfNeededSorts++;
	}
	
	public int getNrOfNeededSorts() {
		return nrOfNeededSorts;
	}

	public int getSortingColumn(int sortNr) {
		assert sortNr < nrOfNeededSorts;
		return columns[sortNr];
	}
	
	public int getSortingDirection(int sortNr) {
		assert sortNr < nrOfNeededSorts;
		return directions[sortNr];
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(columns.length);
		for(int column : columns) {
			writer.writeInt32(column);
		}
		writer.writeInt32(directions.length);
		for(int direction : directions) {
			writer.writeInt32(direction);
		}
		writer.writeInt32(nrOfNeededSorts);
	}
	
	public String toString() {
	    final StringBuilder result = new StringBuilder();
	    // Walks from the oldest sort to the newest, giving for example "column 2 ascending ->
	    // column 7 descending"; a positive direction prints ascending, anything else descending.
	    for(int i = getNrOfNeededSorts() - 1; i >= 0; i--) {
	        result.append("column " + getSortingColumn(i) + " ");
			result.append(getSortingDirection(i) > 0 ? "ascending" : "descending");
			if(i > 0) {
				result.append(" -> ");
			}
		}
	    return result.toString(); 
	}

	public int getMaxNumberOfColumns() {
		return columns.length;
	}
}
