/*
 * Writes a TableModel as semicolon-separated text, one "\n"-terminated line per written row. Each
 * line has one field for each visible column, rendered by that cell's CSVRendererNode. With
 * selectedOnly, each run of unselected rows collapses into one placeholder line that starts with
 * "...". setModel must be called before writeCSV.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@code TableViewer} which is rendering the model to the CSV format.
 * 
 *
 */
public class CSVTableViewerImpl extends CSVAbstractModelViewer implements	CSVModelViewer {

	private TableModel model;
	private final String comma;
	private final Quoter quoter;
	private final boolean selectedOnly;
	
	/**
	 * @param selectedOnly if set to {@code true} the export will include only the selected rows, 
	 * 		  otherwise all rows.
	 */
	public CSVTableViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
		this.comma = ";";
		this.quoter = new CSVQuoter(comma);
	}
	


	public void setModel(TableModel model) {
		this.model = model;
	}

	@Override
	public void writeCSV(PrintStream stream, ProgressReporter progressReporter) throws IOException {
		// The whole text is built in memory before anything is written, and progressReporter is
		// not used.
		stream.append(getCSV());
	}

	private String getCSV() {
		StringBuilder buffer = new StringBuilder();
		// A run of hidden rows of any length yields one placeholder. It is flushed before the next
		// written row, and once more after the loop for a trailing run.
		int nrSkippedSinceLastVisible = 0;
		for (int rowIndex = 0; rowIndex < model.getNrOfItems(); rowIndex++) {
			int itemId = model.getItemId(rowIndex);
			// Selection is looked up by item id, not row index; when selectedOnly is false every
			// row is written.
			if (!model.isSelected(itemId) && selectedOnly) {
				nrSkippedSinceLastVisible++;
			} else {
				if (nrSkippedSinceLastVisible > 0) {
					addSkipped(buffer);
					nrSkippedSinceLastVisible = 0;
				}
				boolean isFirstColumn = true;
				for (int columnIndex = 0; columnIndex < model.getNrOfColumns(); columnIndex++) {
					if (model.isColumnVisible(columnIndex)) {
						// The separator goes before each visible column except the first, so
						// hidden columns leave no empty field: visible columns 0 and 2 give "a;c".
						if (!isFirstColumn) {
							buffer.append(comma);
						}
						isFirstColumn = false;
						CSVRendererNode renderer = (CSVRendererNode) model.getRendererForItem(itemId, columnIndex);
						buffer.append(renderer.asCSVString(comma, quoter, true));
					}
				}
				buffer.append("\n");
			}
		}
		if (nrSkippedSinceLastVisible > 0) {
			addSkipped(buffer);
		}
		return buffer.toString();
	}
	
	private void addSkipped(StringBuilder buffer) {
		// With three visible columns this writes "...;;\n": "..." in the first field and the rest
		// left empty.
		boolean isFirstColumn = true;

		for (int columnIndex = 0; columnIndex < model.getNrOfColumns(); columnIndex++) {
			if (model.isColumnVisible(columnIndex)) {
				if (!isFirstColumn) {
					buffer.append(comma);
				} else {
					buffer.append("...");
				}
				isFirstColumn = false;
			}
		}
		buffer.append("\n");
	}
}
