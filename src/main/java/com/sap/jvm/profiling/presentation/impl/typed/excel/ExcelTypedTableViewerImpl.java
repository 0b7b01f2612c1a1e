/*
 * Exports a typed table model to a single-sheet Excel workbook held in memory, and writes it to a
 * file unless the export was cancelled. The first row holds the titles of the visible columns.
 * Each included item then gets one row, with one cell per visible column filled from that item's
 * renderer node. setModel must be called before writeExcel.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.table.TableModelItem;
import com.sap.jvm.profiling.presentation.typed.ExcelTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The renderer nodes are cast to ExcelRendererNode, so the model must have been built with this
 * viewer's Excel node factories.
 */
public class ExcelTypedTableViewerImpl extends ExcelAbstractModelViewer implements ExcelTypedModelViewer {

	private TypedTableModelImpl model;
	/**
	 * When true, only items reporting isSelected become rows; when false, every item is written.
	 */
	private final boolean selectedOnly;
	
	public ExcelTypedTableViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}
	
	public void setModel(TypedTableModelImpl model) {
		this.model = model;
	}

	/**
	 * The whole sheet is filled before the file is opened, so a cancelled export never creates or
	 * truncates the target file.
	 */
	public void writeExcel(File file, boolean includeImages, ProgressReporter reporter) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(model.getTitle());
		ExcelSink sink = new ExcelSink(sheet, includeImages);
		fillExcelSheet(sink, reporter);
		if (reporter.isCancelled()) {
			return;
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}

	private void fillExcelSheet(ExcelSink sink, ProgressReporter reporter) {
		// Progress work equals the item count, and reportNext runs once per item, skipped ones
		// included, so progress reaches 100% even when few rows are kept.
		reporter.addWork(I18n.___2("Exporting table to Excel format ... (<%> %)"), model.getNrOfItems());
				
		sink.startRow();		
		ArrayList<ExcelRendererNode> columnTitles = new ArrayList<ExcelRendererNode>();   
		for (int column = 0; column < model.getNrOfColumns(); column++) {					
			if (model.isColumnVisible(column)) {
				ExcelTextNode textNode = newTextNode();
				textNode.setText(model.getColumnText(column));
				// Column titles are bold and one font-size step larger than the cells.
				ExcelRendererNode node = newChangeBoldNode(true, newFontSizeChangeNode(1, textNode));															
				columnTitles.add(node);				
			}																									
		}
		sink.addColumnTitles(columnTitles);
		
		for (int i = 0; i < model.getNrOfItems(); i++) {		
			TableModelItem item = model.getItem(i);		
			if (item.isSelected() || !selectedOnly) {
				
				sink.startRow();
				for (int column = 0; column < model.getNrOfColumns(); column++) {					
					if (model.isColumnVisible(column)) {
						ExcelRendererNode node = (ExcelRendererNode) model.getRendererForItem(item, column);
						sink.fillCell(node);
					}																									
				}					
			}				
			// A false return stops the loop early; the rows written so far stay, endTable still
			// runs, and writeExcel then sees isCancelled and skips the file.
			if (!reporter.reportNext()) {
				break;
			}
		}
		
		
		sink.endTable();
	}
	
}
