/*
 * Helpers for tree models: three methods build CSV, HTML or Excel exporters by copying the tree
 * with a new viewer of the matching kind. prepareForExport sets the tree's selection before
 * export, either to every item the forward iterator yields or, in selected-only mode, to the
 * selected items and their ancestors while collapsing branches that hold no selection.
 * getVisibleColumns and getSelectionAsText work like the table versions, except that each row's
 * first column is indented by one space per ancestor.
 */
package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.impl.csv.CSVModelViewer;
import com.sap.jvm.profiling.presentation.impl.csv.CSVTreeExporter;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelModelViewer;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelTreeExporter;
import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLTreeExporter;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;

public class TreeUtils {
	public static CSVModelExporter getCSVExporter(TreeModel treeModel, boolean selectedOnly) { 
		CSVModelViewer viewer = new CSVModelViewer();
		TreeModel copy = treeModel.copy(viewer);	
		return new CSVTreeExporter(copy, selectedOnly);
	}
	
	public static HTMLModelExporter getHTMLExporter(TreeModel treeModel, OSThemeSpec theme, boolean selectedOnlyMode) {
		HTMLModelViewer viewer = new HTMLModelViewer();
		TreeModel copy = treeModel.copy(viewer);
		return new HTMLTreeExporter(copy, theme, selectedOnlyMode);
	}
	public static ExcelModelExporter getExcelExporter(TreeModel treeModel, boolean selectedOnly) { 
		ExcelModelViewer viewer = new ExcelModelViewer();
		TreeModel copy = treeModel.copy(viewer);	
		return new ExcelTreeExporter(copy, selectedOnly);
	}
	
	public static void prepareForExport(TreeModel treeModel, boolean selectedOnly) {
		ArrayList<TreeModelItem> selected = new ArrayList<TreeModelItem>();
		if(selectedOnly) {
			for(TreeModelItem root : treeModel.getRootItems()) {
				closeNonSelected(treeModel, root, selected);
			}
		} else {
			TreeModelForwardIterator it = new TreeModelForwardIterator(treeModel);
			while(it.hasNext()) {
				selected.add(it.next());
			}
		}
		// The collected list replaces the tree's selection in the order it was built.
		treeModel.setSelection(selected.toArray(new TreeModelItem[selected.size()]));
	}

	/**
	 * Depth-first walk that returns true when the item or any descendant is selected; an item
	 * whose subtree holds no selection is collapsed. The item is added once more for each child
	 * subtree holding a selection, so the list can hold duplicates; e.g. a selected parent with
	 * two selected children is added three times.
	 */
	private static boolean closeNonSelected(TreeModel treeModel, TreeModelItem item, ArrayList<TreeModelItem> selected) {
		boolean result = item.isSelected();
		if(result) {
			selected.add(item);
		}
		for(TreeModelItem child : item.getSubsOrChildren()) {
			if(closeNonSelected(treeModel, child, selected)) {
				selected.add(item);
				result = true;
			}
		}
		if(!result) {
			treeModel.collapseItem(item);
		}
		return result;
	}

	/**
	 * Counts the visible columns first to size the result, then fills it with their indices in
	 * ascending order.
	 */
	public static int[] getVisibleColumns(TreeModel tree) {
		int nrOfVisible = 0;
		for(int i = 0; i < tree.getNrOfColumns(); i++) {
			if(tree.isColumnVisible(i)) {
				nrOfVisible++;
			}
		}
		int[] result = new int[nrOfVisible];
		int offset = 0;
		for(int i = 0; i < tree.getNrOfColumns(); i++) {
			if(tree.isColumnVisible(i)) {
				result[offset] = i;
				offset++;
			}
		}
		return result;
	}

	public static String getSelectionAsText(TreeModel treeModel, int[] visibleColumns, boolean asValue, boolean includeColumnNames) {
		StringBuilder text = new StringBuilder();
		String lineSep = System.getProperty("line.separator", "\n");
		ArrayList<String> entries = new ArrayList<String>();
		if(includeColumnNames) {
			for(int i = 0; i < visibleColumns.length; i++) {
				entries.add(treeModel.getColumnText(visibleColumns[i]));
			}
		}
		for(TreeModelItem item : treeModel.getSelectedItems()) {
			for(int i = 0; i < visibleColumns.length; i++) {
				String str;
				if(asValue) {
					str = treeModel.getRendererForItem(item, visibleColumns[i]).asValueString().trim();
				} else {
					str = treeModel.getRendererForItem(item, visibleColumns[i]).asString().trim();
				}	
				// Depth is counted by walking getParent until null, so a root item gets no prefix
				// and a grandchild gets two spaces.
				if(i == 0) {
					StringBuilder prefix = new StringBuilder();
					TreeModelItem parent = item.getParent();
					while(parent != null) {
						prefix.append(' ');
						parent = parent.getParent();
					}
					entries.add(prefix + str);
				} else {
					entries.add(str);
				}
			}
		}
		// Widths are measured after indenting, so one deeply nested first-column entry widens that
		// whole column.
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
					// Pads each non-last cell to its column width plus one space; e.g. width 6 and
					// a 4-character cell get 3 spaces.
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
