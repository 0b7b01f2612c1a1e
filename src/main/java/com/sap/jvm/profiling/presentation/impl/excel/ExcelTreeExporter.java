/*
 * Writes a tree model to an .xls workbook. After an optional title row, a depth-first walk emits a
 * row for each selected item and recurses only into the children of expanded items. Nesting is
 * shown by prefixing the first non-null cell of a row with a space node 16 units wide per level.
 * TreeUtils.prepareForExport receives selectedOnly before the walk starts; the walk itself reads
 * only isSelected and isExpanded.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Exports the model of a tree into excel format.
 */
public class ExcelTreeExporter implements ExcelModelExporter {
	private final TreeModel model;
	private final boolean selectedOnly;

	/**
	 * Creates a exporter for the given tree
	 * 
	 * @param model the tree model
	 * @param selectedOnly indicates if only selected values shall be shown
	 */
	public ExcelTreeExporter(TreeModel model, boolean selectedOnly) {
		this.model = model;
		this.selectedOnly = selectedOnly;
	}

	public void writeExcel(File file, boolean includeImages, boolean includeColumnTitles, String title, ProgressReporter reporter) throws IOException {
		ExcelModelViewer viewer = (ExcelModelViewer) model.getViewer();

		reporter.setMessage(I18n.___2("Exporting tree to Excel format ..."));

		HSSFWorkbook wb = new HSSFWorkbook();
		ExcelSink sink = new ExcelSink(wb, title, includeImages);

		//add column titles
		if (includeColumnTitles) {
			List<ExcelRendererNode> columnTitles = new ArrayList<>();
			for (int column : model.getColumnOrder()) {
				if(model.isColumnVisible(column))
				{
					ExcelTextNode textNode = viewer.newTextNode(model.getColumnText(column));

					final ExcelRendererNode node = viewer.newChangeBoldNode(true, viewer.newFontSizeChangeNode(1, textNode));
					columnTitles.add(node);										
				}	
			}
			sink.startRow();
			sink.addColumnTitles(columnTitles);
		}

		TreeUtils.prepareForExport(model, selectedOnly);
		writeItems(model.getRootItems(), 0, sink, reporter);
		// If the walk is cancelled midway, this returns before endTable, so the table is never
		// ended and no file is written.
		if (reporter.isCancelled()) {
			return;
		}

		//write file
		sink.endTable();

		if (reporter.isCancelled()) {
			return;
		}

		File directory = file.getParentFile();

		if (directory != null && !directory.exists()) {
			directory.mkdirs();
		}

		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}

	/**
	 * Recursive, with indent equal to the depth (0 for roots); an unselected item is skipped along
	 * with its whole subtree, even if some of its children are selected.
	 */
	private void writeItems(TreeModelItem[] items, int indent, ExcelSink sink, ProgressReporter reporter) {
		ExcelModelViewer viewer = (ExcelModelViewer) model.getViewer();

		for (TreeModelItem item : items) {
			if (reporter.isCancelled()) {
				return;
			}

			if (item.isSelected()) {
				sink.startRow();

				boolean isFirst = true;

				for (int column : model.getColumnOrder()) {
					if(model.isColumnVisible(column))
					{
						ExcelRendererNode node = (ExcelRendererNode) model.getRendererForItem(item, column);
						
						if (node != null) {
							// Only the first non-null cell is indented, e.g. at depth 2 the space
							// node is 32 wide; a null renderer produces no cell, so that row gets
							// one cell fewer.
							if (isFirst && indent > 0) {
								node = viewer.newMultiChildNode(viewer.newSpaceNode(indent * 16), node);
							}

							sink.fillCell(node);
							isFirst = false;
						}
					}
				}

				if (item.isExpanded()) {
					writeItems(item.getSubsOrChildren(), indent + 1, sink, reporter);
				}
			}
		}
	}
}
