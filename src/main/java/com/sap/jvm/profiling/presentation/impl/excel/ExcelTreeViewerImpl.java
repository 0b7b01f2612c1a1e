/*
 * Exports a tree model to a one-sheet Excel workbook: a bold, enlarged header row, then one row
 * per selected item in depth-first order. Call setModel first. writeExcel fills the sheet in
 * memory through an ExcelSink and opens the output file only if the reporter was not cancelled.
 * TreeUtils.prepareForExport runs before the rows are written. writeItems then follows each item's
 * selected and expanded flags and indents the first cell of nested items by depth.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ExcelModelViewer;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTreeViewerImpl extends ExcelAbstractModelViewer implements
		ExcelModelViewer {

	private TreeModel model;
	/**
	 * Not checked in this class; it is handed to TreeUtils.prepareForExport, and writeItems reads
	 * only each item's own selected flag.
	 */
	private final boolean selectedOnly;

	/**
	 * Creates a new tree viewer.
	 * 
	 * @param selectedOnly
	 *            only print selected nodes
	 */
	public ExcelTreeViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}

	public void setModel(TreeModel model) {
		this.model = model;
	}

	public void writeExcel(File file, boolean includeImages, String title,
			ProgressReporter reporter) throws IOException {

		// Only a message is set and no amount of work is registered, so progress here is driven by
		// cancellation checks alone.
		reporter.setMessage(I18n.___2("Exporting tree to Excel format ..."));

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(title);
		ExcelSink sink = new ExcelSink(sheet,includeImages);
		fillExcelSheet(sink, reporter);

		if (reporter.isCancelled()) {
			return;
		}

		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}

	private void fillExcelSheet(ExcelSink sink, ProgressReporter reporter) {
		sink.startRow();

		// Header
		ArrayList<ExcelRendererNode> columnTitles = new ArrayList<ExcelRendererNode>();
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if (model.isColumnVisible(column)) {
				ExcelTextNode textNode = newTextNode();
				textNode.setText(model.getColumnText(column));
				ExcelRendererNode node = newChangeBoldNode(true,
						newFontSizeChangeNode(1, textNode));
				columnTitles.add(node);
			}
		}
		sink.addColumnTitles(columnTitles);

		// Rows
		TreeUtils.prepareForExport(model, selectedOnly);

		writeItems(model.getRootItems(), 0, sink, reporter);

		// On cancellation the table is left unfinished; writeExcel checks the same flag and then
		// writes no file.
		if (reporter.isCancelled()) {
			return;
		}

		sink.endTable();
	}

	private void writeItems(TreeModelItem[] items, int indent, ExcelSink sink,
			ProgressReporter reporter) {
		// Recursion depth equals tree depth. Cancellation is checked before every item at every
		// level, so once cancelled, the current loop and each enclosing loop return at their next
		// item.
		for (TreeModelItem item : items) {

			if (reporter.isCancelled()) {
				return;
			}

			// An unselected item is skipped together with its whole subtree, because the recursive
			// call below is never reached for it.
			if (!item.isSelected()) {
				continue;
			}
			sink.startRow();

			boolean isFirst = true;

			for (int column = 0; column < model.getNrOfColumns(); column++) {
				if (model.isColumnVisible(column)) {
					ExcelRendererNode node = (ExcelRendererNode) model
							.getRendererForItem(item, column);
					// Only the first visible column is indented, by wrapping its node after a
					// space node 16 units wide per level. Depth 2 gives a 32-unit space, and root
					// items (indent 0) are left unwrapped.
					if (isFirst && indent > 0) {
						node = newMultiChildNode(new ExcelRendererNode[] {
								newSpaceNode(indent * 16), node });
					}
					sink.fillCell(node);
					isFirst = false;
				}
			}

			// Children of collapsed items are not exported, even if they are selected.
			if (item.isExpanded()) {
				writeItems(item.getSubsOrChildren(), indent + 1, sink, reporter);
			}
		}
	}
}
