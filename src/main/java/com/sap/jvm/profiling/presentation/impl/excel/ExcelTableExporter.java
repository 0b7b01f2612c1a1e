/*
 * Writes a table model to an .xls workbook. The output starts with an optional bold, enlarged
 * title row, followed by one row per item, covering either all items or only the selected ones.
 * Each row has one cell per visible column, in the model's column order. The file is saved only if
 * progress was not cancelled.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTableExporter implements ExcelModelExporter
{
	private final TableModel model;
	private final boolean selectedOnly;

	public ExcelTableExporter(TableModel model, boolean selectedOnly)
	{
		this.model = model;
		this.selectedOnly = selectedOnly;
	}

	public void writeExcel(File file, boolean includeImages, boolean includeColumnTitles, String title, ProgressReporter reporter) throws IOException {
		// The cast requires the model's viewer to be an ExcelModelViewer, whose renderers are
		// Excel nodes.
		ExcelModelViewer viewer = (ExcelModelViewer) model.getViewer();

		HSSFWorkbook wb = new HSSFWorkbook();
		ExcelSink sink = new ExcelSink(wb, title, includeImages);

		// Work is counted per item, unselected ones included, because reportNext is called for
		// every index.
		reporter.addWork(I18n.___2("Exporting table to Excel format ... (<%> %)"), model.getNrOfItems());

		//add column titles
		if (includeColumnTitles) {
			List<ExcelRendererNode> columnTitles = new ArrayList<>();
			for (int column : model.getColumnOrder())	{
				if (model.isColumnVisible(column)) {
					ExcelTextNode textNode = viewer.newTextNode(model.getColumnText(column));

					final ExcelRendererNode node = viewer.newChangeBoldNode(true, viewer.newFontSizeChangeNode(1, textNode));
					columnTitles.add(node);
				}	
			}
			sink.startRow();
			sink.addColumnTitles(columnTitles);
		}

		//add full list of items
		for (int i = 0; i < model.getNrOfItems(); i++) {
			final int itemId = model.getItemId(i);
			
			if (model.isSelected(itemId) || !selectedOnly) {
				sink.startRow();
				for (int column : model.getColumnOrder()) {
					if(model.isColumnVisible(column))
					{
						final ExcelRendererNode node = (ExcelRendererNode) model.getRendererForItem(itemId, column);
						
						sink.fillCell(node);
					}
				}
			}
			// If reportNext returns false, the loop stops early; the table is still ended, then
			// the cancel check below skips writing.
			if (!reporter.reportNext()) {
				break;
			}
		}
		
		//write file
		sink.endTable();
		
		if (reporter.isCancelled()) 
		{
			return;
		}
		
		// Missing parent directories are created; a bare file name has a null parent and is
		// written relative to the working directory.
		File directory = file.getParentFile();
		
		if (directory != null && !directory.exists()) 
		{
			directory.mkdirs();
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}
}
