/*
 * Exports a table model to a one-sheet Excel workbook. Call setModel before writeExcel. writeExcel
 * fills the sheet in memory through an ExcelSink: first a header row of bold, one-step-larger
 * column titles, then one row per exported item, writing only visible columns. The output file is
 * opened only after filling, and only if the progress reporter is not cancelled.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ExcelModelViewer;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTableViewerImpl extends ExcelAbstractModelViewer implements
		ExcelModelViewer {

	private TableModel model;
	/**
	 * When true, items the model does not report as selected get no row, but they still count as
	 * one progress step each.
	 */
	private final boolean selectedOnly;

	/**
	 * Creates a new table viewer.
	 * 
	 * @param selectedOnly
	 *            only print selected nodes
	 */
	public ExcelTableViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}

	public void setModel(TableModel model) {
		this.model = model;
	}

	public void writeExcel(File file, boolean includeImages, String title,
			ProgressReporter reporter) throws IOException {

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(title);
		// The whole sheet is built before any file is touched, so a cancelled export never creates
		// or overwrites the target file.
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
		// The registered work is the full item count rather than the exported row count, because
		// reportNext is called once per item, skipped or not. For example, 10 items with 3
		// selected report 10 steps.
		reporter.addWork(
				I18n.___2("Exporting table to Excel format ... (<%> %)"),
				model.getNrOfItems());

		// Opens the row that receives the column titles.
		sink.startRow();

		// Header
		ArrayList<ExcelRendererNode> columnTitles = new ArrayList<ExcelRendererNode>();
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if (model.isColumnVisible(column)) {
				ExcelTextNode textNode = newTextNode();
				textNode.setText(model.getColumnText(column));
				// The title text is wrapped in a font-size change of 1 and then in a bold node, so
				// header cells render bold and one size larger.
				ExcelRendererNode node = newChangeBoldNode(true,
						newFontSizeChangeNode(1, textNode));
				columnTitles.add(node);
			}
		}
		sink.addColumnTitles(columnTitles);

		// Rows
		for (int i = 0; i < model.getNrOfItems(); i++) {
			int itemId = model.getItemId(i);
			if (model.isSelected(itemId) || !selectedOnly) {
				sink.startRow();
				for (int column = 0; column < model.getNrOfColumns(); column++) {
					if (model.isColumnVisible(column)) {
						// The model's renderer is cast to the Excel node type, and a renderer of
						// any other type makes the cast throw ClassCastException.
						ExcelRendererNode node = (ExcelRendererNode) model
								.getRendererForItem(itemId, column);
						sink.fillCell(node);
					}
				}
			}
			// A false result from reportNext ends the loop early, and endTable still runs on the
			// partly filled sheet.
			if (!reporter.reportNext()) {
				break;
			}
		}

		sink.endTable();
	}
}
