/*
 * Exports a table model as CSV and can keep only the selected items, replacing each run of
 * left-out items with a single placeholder row.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the column titles (if asked for), then one CSV row per model item in item order. Each row covers only the visible columns,
 * following the model's column order.
 */
public class CSVTableExporter implements CSVModelExporter {

	private final TableModel model;
	/**
	 * When true, unselected items are left out and each consecutive run of them becomes one "..."
	 * row.
	 */
	private final boolean selectedOnly;

	public CSVTableExporter(TableModel model, boolean selectedOnly) {
		this.model = model;
		this.selectedOnly = selectedOnly;
	}

	@Override
	public void writeCSV(Writer stream, char decimalPoint, String comma, boolean includeColumnTitles,
			ProgressReporter reporter) throws IOException {
		CSVWriter writer = new CSVWriter(stream, decimalPoint, comma);
		if (includeColumnTitles) {
			for (int column : model.getColumnOrder()) {
				if (model.isColumnVisible(column)) {
					// A new cell starts before each title, the same as in data rows, so titles
					// line up with their columns.
					writer.newCell();
					writer.add(model.getColumnText(column));
				}
			}
			writer.newLine();
		}
		int nrSkipped = 0;
		for (int i = 0; i < model.getNrOfItems(); i++) {
			// Selection and renderers are looked up by item id, not by the position i.
			int itemId = model.getItemId(i);
			// Example with selectedOnly: items S, U, U, S, U (selected or not) give rows S, "...",
			// S, "...". The counter is flushed before the next written row and again after the
			// loop.
			if (!model.isSelected(itemId) && selectedOnly) {
				++nrSkipped;
			} else {
				if (nrSkipped > 0) {
					addSkipped(writer);
					nrSkipped = 0;
				}
				for (int column : model.getColumnOrder()) {
					if (model.isColumnVisible(column)) {
						// Every renderer node must be a CSVRendererNode; any other type fails this
						// cast with a ClassCastException.
						CSVRendererNode node = (CSVRendererNode) model.getRendererForItem(itemId, column);
						writer.newCell();
						node.add(writer, true);
					}
				}
				writer.newLine();
			}
		}
		// Writes the placeholder for a run of skipped items at the end, which no later written row
		// flushes.
		if (nrSkipped > 0) {
			addSkipped(writer);
		}
	}

	private void addSkipped(CSVWriter writer) {
		// The placeholder row has as many cells as a data row, with "..." only in the first
		// visible column; with no visible columns it is just an empty line.
		boolean isFirst = true;
		for (int column : model.getColumnOrder()) {
			if (model.isColumnVisible(column)) {
				writer.newCell();
				if (isFirst) {
					writer.add("...");
					isFirst = false;
				}
			}
		}
		writer.newLine();
	}
}
