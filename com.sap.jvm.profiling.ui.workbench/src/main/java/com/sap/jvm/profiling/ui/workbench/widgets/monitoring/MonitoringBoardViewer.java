/*
 * Shows one monitoring board as a two-column attribute/value table and copies rows to the
 * clipboard as aligned text. setData rebuilds the rows from the board's attributes, keeps only
 * those that match the lowercase search string and sorts them case-insensitively. setSearchString
 * stores the filter and reruns setData on the last board, so the filter persists across board
 * changes.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.monitoring;

import com.sap.jvm.inspector.board.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoringAttribute;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MonitoringBoardViewer {
	private BoardWrapper boardWrapper;
	private Table table;
	private String searchString;
	
	public MonitoringBoardViewer(Composite parent) {
		this.table = new Table(parent, SWT.FULL_SELECTION|SWT.READ_ONLY|SWT.MULTI);
		parent.setLayout(new GridLayout());
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(I18n._s("Attribute"));
		column.setWidth(400);
		column = new TableColumn(table, SWT.NONE);
		column.setText(I18n._s("Value"));
		column.setWidth(400);
		table.setHeaderVisible(true);
	}
	
	public void setData(BoardWrapper board) {
		this.boardWrapper = board;
		// Existing rows are reused up to this count, further rows are appended, and leftovers are
		// removed after the loop.
		int max = table.getItemCount();
		Map<String, String> values = new HashMap<String, String>();
		List<String> keys = new ArrayList<String>();
		boolean doSearch = this.searchString!=null && this.searchString.length()>0;
		if(boardWrapper!=null) {
			Map<String, MonitoringAttribute> attributes = boardWrapper.getAllAttributes();
			for(String attrName : attributes.keySet()) {
				MonitoringAttribute attr = attributes.get(attrName);
				List<String> vals = attr.getValuesAsString(boardWrapper.getRawData());
				String val;
				// A single value is shown as is; several values are shown in List.toString form,
				// such as "[a, b]".
				if(vals.size()==1) {
					val = vals.get(0);
				} else {
					val = vals.toString();
				}
				// searchString is already lowercase, so a row matches when its name or value
				// contains it, ignoring case.
				if(!doSearch || attrName.toLowerCase().contains(this.searchString) || val.toLowerCase().contains(this.searchString)) {
					values.put(attrName, val);
					keys.add(attrName);
					
				}
			}
		}
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		for(int i=0; i<keys.size(); i++) {
			String key = keys.get(i);
			TableItem item = i<max?table.getItem(i):new TableItem(table, SWT.NONE);
			item.setText(new String[] {key, values.get(key)});
		}
		// Drops rows left over from a longer previous result; for example, 12 old rows and 5 keys
		// leave only items 0 to 4.
		if(table.getItemCount()!=keys.size()) {
			table.setItemCount(keys.size());
		}
			
		
	}

	/**
	 * The argument must not be null; it is lowercased once here for the comparisons in setData.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString.toLowerCase();
		setData(this.boardWrapper);
	}
	
	public void dispose() {
		// Nothing to do
		
	}
	
	public Control getControl() {
		return this.table;
	}

	/**
	 * Copies the selected rows, or all rows when none are selected. Each key is padded to the
	 * longest key and followed by two spaces and the value; for example, with keys "a" and "abc"
	 * the first line is "a", four spaces, then the value. The clipboard is disposed once its
	 * contents are set.
	 */
	public void copyToClipBoard() {
		Display display = Display.getCurrent();
        Clipboard clipboard = new Clipboard(display);
        TableItem[] items;
        if(table.getSelectionCount()>0) {
        	items= table.getSelection();
        } else {
        	items = table.getItems();
        }
        int maxLen = 0;
        for(int i=0; i<items.length; i++) {
        	maxLen = Math.max(maxLen, items[i].getText(0).length());
        }
        StringBuilder buffer = new StringBuilder();
        String lineSep = System.getProperty("line.separator");
        for(int i=0; i<items.length; i++) {
        	String key = items[i].getText(0);
        	buffer.append(key);
        	for(int j=key.length(); j<maxLen; j++) {
        		buffer.append(' ');
        	}
        	buffer.append("  ");
        	buffer.append(items[i].getText(1));
        	buffer.append(lineSep);
        }
        clipboard.setContents(new Object[] {buffer.toString()}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
	}
	
}
