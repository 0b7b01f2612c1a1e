/*
 * Writes a TreeModel as semicolon-separated text, one line per exported item. It walks the root
 * items depth-first and descends only into expanded items. Each nesting level adds one space
 * before the first visible field. Items whose isSelected is false are not written and their
 * children are not visited. Each run of such siblings becomes one indented "..." line.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@code TreeViewer} which is rendering the model to the CSV format.
 * 
 *
 */
public class CSVTreeViewerImpl extends CSVAbstractModelViewer implements CSVModelViewer{

	private TreeModel model;
	private final boolean selectedOnly;
	private final String comma;
	private final Quoter quoter;
	
	/**
	 * @param selectedOnly if set to {@code true} the export will include only the selected rows, 
	 * 		  otherwise all rows.
	 */
	public CSVTreeViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
		this.comma = ";";
		this.quoter = new CSVQuoter(comma);
	}
	


	public void setModel(TreeModel model) {
		this.model = model;
	}

	@Override
	public void writeCSV(PrintStream stream, ProgressReporter progressReporter) throws IOException {
		stream.append(getCSV());
	}
	
	private String getCSV() {
		StringBuilder buffer = new StringBuilder();
		// Runs before the walk with the selectedOnly flag. The walk itself tests only
		// item.isSelected(), so which items appear depends on this preparation.
		TreeUtils.prepareForExport(model, selectedOnly);
		writeItems(model.getRootItems(), 0, buffer);
		return buffer.toString();
	}

	private void writeItems(TreeModelItem[] items, int indentation, StringBuilder buffer) {
		// Local to each call, so skipped runs are counted per sibling list; skips inside a child
		// list never merge with the parent's.
		int nrSkipped = 0;
		for (TreeModelItem item : items) {			
			if (item.isSelected()) {
				if (nrSkipped > 0) {
					writeNotExported(buffer, indentation);
					nrSkipped = 0;
				}
				boolean isFirstColumn = true;
				for (int columnIndex = 0; columnIndex < model.getNrOfColumns(); columnIndex++) {
					if (model.isColumnVisible(columnIndex)) {
						if (!isFirstColumn) {
							buffer.append(comma);
						} else {
							// The spaces are written before the first field's rendered text: at
							// depth 2, a value v becomes "  v".
							for (int i = 0; i < indentation; i++) {
								buffer.append(' ');
							}
						}
						isFirstColumn = false;
						CSVRendererNode renderer = (CSVRendererNode) model.getRendererForItem(item, columnIndex);
						buffer.append(renderer.asCSVString(comma, quoter, true));
					}
				}
				buffer.append("\n");
				if (item.isExpanded()) {
					// Each expanded level adds one stack frame, so recursion depth equals the
					// deepest expanded level.
					writeItems(item.getSubsOrChildren(), indentation + 1, buffer);
				}
			} else {
				nrSkipped++;
			}
		}
		if (nrSkipped > 0) {
			writeNotExported(buffer, indentation);
		}
	}
	
	private void writeNotExported(StringBuilder stream, int indentation) {
		boolean isFirstColumn = true;

		for (int columnIndex = 0; columnIndex < model.getNrOfColumns(); columnIndex++) {
			if (model.isColumnVisible(columnIndex)) {
				if (!isFirstColumn) {
					stream.append(comma);
				} else {
					// At depth 1 with three visible columns this writes " ...;;\n".
					for (int i = 0; i < indentation; i++) {
						stream.append(' ');
					}
					stream.append("...");
				}
				isFirstColumn = false;
			}
		}
		stream.append("\n");
	}
}
