/*
 * Holds where a screen view stands and how its columns are laid out, and round-trips that state
 * through a ResourceWriter and ResourceReader. The reading constructor consumes values in exactly
 * the order write emits them, with the version marker first, so the two must change together.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * State of a screen view.
 */
public final class ScreenViewState {

	private static final int VERSION = 0;

	private final int topItem;

	private final int widthDefiningRow;

	private final double[] columnWidths;

	private final double scrollPos;

	/**
	 * Keeps the given columnWidths array itself, so later changes to it, by the caller or through
	 * getColumnWidths, show in this state.
	 */
	public ScreenViewState(int topItem, int widthDefiningRow, double[] columnWidths, double scrollPos) {
		this.topItem = topItem;
		this.widthDefiningRow = widthDefiningRow;
		this.columnWidths = columnWidths;
		this.scrollPos = scrollPos;
	}

	public ScreenViewState(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, VERSION);
		topItem = reader.readInt32();
		widthDefiningRow = reader.readInt32();
		// Widths are length-prefixed: for three columns the stream holds the count 3, then three
		// doubles, then scrollPos.
		int nrOfColumns = reader.readInt32();
		columnWidths = new double[nrOfColumns];
		for (int i = 0; i < nrOfColumns; i++) {
			columnWidths[i] = reader.readDouble();
		}
		scrollPos = reader.readDouble();
	}

	/**
	 * Returns the top visible item.
	 */
	public int getTopItem() {
		return topItem;
	}

	/**
	 * Returns the width defining row.
	 */
	public int getWidthDefiningRow() {
		return widthDefiningRow;
	}

	/**
	 * Returns the column widths.
	 */
	public double[] getColumnWidths() {
		return columnWidths;
	}

	/**
	 * Returns the scroll position.
	 */
	public double getScrollPos() {
		return scrollPos;
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(topItem);
		writer.writeInt32(widthDefiningRow);
		writer.writeInt32(columnWidths.length);
		for (double width : columnWidths) {
			writer.writeDouble(width);
		}
		writer.writeDouble(scrollPos);
	}
}
