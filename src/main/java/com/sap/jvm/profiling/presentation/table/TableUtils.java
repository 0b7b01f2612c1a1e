/*
 * Helpers for table models: three methods build HTML, CSV or Excel exporters by copying the model
 * with a new viewer of the matching kind, and one wraps a typed table provider. getVisibleColumns
 * lists the indices of visible columns, and getSelectionAsText uses such a list to render the
 * selected rows as text in aligned columns, one row per line, with an optional header row.
 */
package com.sap.jvm.profiling.presentation.table;

import com.sap.jvm.profiling.presentation.impl.csv.CSVModelViewer;
import com.sap.jvm.profiling.presentation.impl.csv.CSVTableExporter;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelModelViewer;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelTableExporter;
import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLTableExporter;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.util.ArrayList;

public class TableUtils {
	public static HTMLModelExporter getHTMLExporter(TableModel tableModel, OSThemeSpec theme, boolean selectedOnlyMode, int[] totalsColumns) {
		HTMLModelViewer viewer = new HTMLModelViewer();
		TableModel copy = (TableModel) tableModel.copy(viewer);	
		return new HTMLTableExporter(copy, theme, selectedOnlyMode, totalsColumns);
	}
	public static CSVModelExporter getCSVExporter(TableModel tableModel, boolean selectedOnly) { 
		CSVModelViewer viewer = new CSVModelViewer();
		TableModel copy = (TableModel) tableModel.copy(viewer);	
		return new CSVTableExporter(copy, selectedOnly);
	}
	public static ExcelModelExporter getExcelExporter(TableModel tableModel, boolean selectedOnly) { 
		ExcelModelViewer viewer = new ExcelModelViewer();
		TableModel copy = (TableModel) tableModel.copy(viewer);	
		return new ExcelTableExporter(copy, selectedOnly);
	}
	
	/**
	 * The model's resource name is taken from the provider itself.
	 */
	public static TypedTableModel forProvider(TypedTableProvider<?> provider) {
		return new TypedTableModelImpl(provider, provider.getResourceName());
	}
	/**
	 * Two passes over the columns: the first counts the visible ones to size the array, the second
	 * fills it in column order; e.g. visible columns 0, 2 and 3 of five give [0, 2, 3].
	 */
	public static int[] getVisibleColumns(TableModel tableModel) {
		int nrOfVisible = 0;
		for(int i = 0; i < tableModel.getNrOfColumns(); i++) {
			if(tableModel.isColumnVisible(i)) {
				nrOfVisible++;
			}
		}
		int[] result = new int[nrOfVisible];
		int offset = 0;
		for(int i = 0; i < tableModel.getNrOfColumns(); i++) {
			if(tableModel.isColumnVisible(i)) {
				result[offset] = i;
				offset++;
			}
		}
		return result;
	}
	/**
	 * Cells go into one flat list with visibleColumns.length cells per row, header first if
	 * requested, so column i of row r sits at r * width + i.
	 */
	public static String getSelectionAsText(TableModel tableModel, int[] visibleColumns, boolean asValue, boolean includeColumnNames) {
		StringBuilder text = new StringBuilder();
		String lineSep = System.getProperty("line.separator", "\n");
		ArrayList<String> entries = new ArrayList<String>();
		if(includeColumnNames) {
			for(int i = 0; i < visibleColumns.length; i++) {
				entries.add(tableModel.getColumnText(visibleColumns[i]));
			}
		}
		for(int itemId : tableModel.getSelectedItemIds()) {
			for(int i = 0; i < visibleColumns.length; i++) {
				if(asValue) {
					entries.add(tableModel.getRendererForItem(itemId, visibleColumns[i]).asValueString().trim());
				} else {
					entries.add(tableModel.getRendererForItem(itemId, visibleColumns[i]).asString().trim());
				}	
			}
		}
		// Each column's width is the length of its longest trimmed cell, header included.
		int[] maxWiths = new int[visibleColumns.length];
		for(int i = 0; i < maxWiths.length; i++) {
			for(int j = 0; j < entries.size(); j += maxWiths.length) {
				maxWiths[i] = Math.max(maxWiths[i], entries.get(i + j).length());
			}
		}
		for(int j = 0; j < entries.size(); j += maxWiths.length) {
			for(int i = 0; i < maxWiths.length; i++) {
				String str = entries.get(i + j);
				entries.set(i + j, null); //Allow GC to free memory -> Selection may be big
				text.append(str);
				if(i == maxWiths.length - 1) {
					text.append(lineSep);
				} else {
					// The loop runs from the cell length up to the width inclusive, so each
					// non-last cell is padded to width plus one space; e.g. width 5 and "ab" get 4
					// spaces. The last cell gets only the line separator.
					for(int k = str.length(); k <= maxWiths[i]; k++) {
						text.append(' ');
					}
				}
			}           
		}
		entries.clear();
		return text.toString();
	}
}
