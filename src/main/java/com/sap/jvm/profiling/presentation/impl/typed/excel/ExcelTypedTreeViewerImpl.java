/*
 * Exports a typed tree model to an Excel sheet, one row per written node, indenting the first
 * visible column by depth. The title row is written first. Then the model is prepared for export
 * and the roots are walked depth-first. Only expanded items have their children visited.
 * Cancellation is checked before each item and again before the table is ended and the file
 * written.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.typed.ExcelTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTypedTreeViewerImpl  extends ExcelAbstractModelViewer implements ExcelTypedModelViewer {

	private TypedTreeModelImpl model;
	private final boolean selectedOnly;
	
	public ExcelTypedTreeViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}
	
	public void setModel(TypedTreeModelImpl model) {
		this.model = model;
	}
	
	public void writeExcel(File file, boolean includeImages, ProgressReporter reporter) throws IOException {
		// Only a message is set, not a work count, because the number of rows in the tree is not
		// known in advance.
		reporter.setMessage(I18n.___2("Exporting tree to Excel format ..."));
		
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
		sink.startRow();
		
		ArrayList<ExcelRendererNode> columnTitles = new ArrayList<ExcelRendererNode>();   
		for (int column = 0; column < model.getNrOfColumns(); column++) {					
			if (model.isColumnVisible(column)) {
				ExcelTextNode textNode = newTextNode();
				textNode.setText(model.getColumnText(column));
				ExcelRendererNode node = newChangeBoldNode(true, newFontSizeChangeNode(1, textNode));															
				columnTitles.add(node);				
			}																									
		}
		sink.addColumnTitles(columnTitles);
		
		// Must run before getRootItems is walked. writeItems filters on isSelected alone, whatever
		// selectedOnly is.
		model.prepareForExport(selectedOnly);
		writeItems(model.getRootItems(), 0, sink, reporter);
		if (reporter.isCancelled()) {
			return;
		}
		sink.endTable();
	}
	
	/**
	 * Recursive depth-first walk: a parent's row always comes before its children's rows, and
	 * indent grows by one per level.
	 */
	private void writeItems(TreeModelItemImpl[] items, int indent, ExcelSink sink, ProgressReporter reporter) {
		for (TreeModelItemImpl item : items) {
			if (reporter.isCancelled()) {
				return;
			}
			// Skipping an item also skips its whole subtree, because the recursion below is never
			// reached.
			if (!item.isSelected()) {
				continue;
			}
			sink.startRow();
			boolean isFirst = true;
			for (int column = 0; column < model.getNrOfColumns(); column++) {					
				if (model.isColumnVisible(column)) {
					ExcelRendererNode node = (ExcelRendererNode) model.getRendererForItem(item, column);					
					// Only the first visible column is indented, by 16 units per level. For
					// example, indent 2 prepends a 32-wide space node; roots (indent 0) are left
					// unwrapped.
					if (isFirst && indent > 0) {					
						node = newMultiChildNode(new ExcelRendererNode[] { newSpaceNode(indent * 16), node });
					}
					sink.fillCell(node);					
					isFirst = false;
				}												
			}
			
			// Children of collapsed items are left out, so the sheet mirrors the tree's expansion
			// state.
			if (item.isExpanded()) {				
				writeItems(item.getSubsOrChildren(), indent + 1, sink, reporter);
			}
		}	
	}
}
