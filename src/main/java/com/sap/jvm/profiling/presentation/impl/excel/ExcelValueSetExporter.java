/*
 * Exports a ValueSetModel to an Apache POI HSSF workbook (the binary .xls format) and saves it to
 * a file. All cells go through an ExcelSink that writes into the workbook. The sheet has an
 * optional title row, then one row per model row: the row name followed by one numeric cell per
 * visible column.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelValueSetExporter implements ExcelModelExporter {
	private final ValueSetModel model;
	
	public ExcelValueSetExporter(ValueSetModel model) {
		this.model = model;
	}

	public void writeExcel(File file, boolean includeImages, boolean includeColumnTitles, String title, ProgressReporter reporter) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		ExcelSink sink = new ExcelSink(wb, title, includeImages);

		// Column titles
		if (includeColumnTitles) {
			ArrayList<ExcelRendererNode> titles = new ArrayList<ExcelRendererNode>();
			// This blank cell sits above the row-name column, so each title lines up with its data
			// column below.
			titles.add(new ExcelTextNode(""));
			for (int i = 0; i < model.getNrOfColumns(); i++) {
				// The title loop and the data loop must apply the same visibility test, or titles
				// and values fall out of alignment.
				if (model.isColumnVisible(i)) {
					titles.add(new ExcelTextNode(model.getColumnName(i)));
				}
			}
			sink.startRow();
			sink.addColumnTitles(titles);
		}
		
		// Data rows
		for (int i = 0; i < model.getNrOfRows(); i++) {
			sink.startRow();
			sink.fillCell(new ExcelTextNode(model.getRowName(i).toString()));
			for (int j = 0; j < model.getNrOfColumns(); j++) {
				if (model.isColumnVisible(j)) {
					sink.fillCell(new ExcelDoubleNode(model.getValue(i, j)));
				}
			}
		}
		
		// Write model to file
		sink.endTable();
		// getParentFile returns null for a bare file name, which means the current directory, so
		// nothing needs to be created.
		File directory = file.getParentFile();
		if (directory != null && !directory.exists()) {
			directory.mkdirs();
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}
}
