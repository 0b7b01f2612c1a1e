/*
 * Renders a typed table model into an HTML page. It builds the complete page in an HTMLSink and
 * then saves it as HTML, MHTML or a zip file. A heading and a header row of the visible columns
 * come first, followed by one line per exported item. When only selected items are exported, each
 * run of skipped items is collapsed into one summary line, written where the run ended. setModel
 * must be called before any write method.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html;

import com.sap.jvm.profiling.presentation.OSThemeSpec;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNopNode;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.table.TableModelItem;
import com.sap.jvm.profiling.presentation.typed.HTMLTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.IntArrayList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class HTMLTypedTableViewerImpl extends HTMLAbstractModelViewer implements HTMLTypedModelViewer {

	private TypedTableModelImpl model;
	private final OSThemeSpec osTheme;
	private final boolean selectedOnly;
	
	public HTMLTypedTableViewerImpl(OSThemeSpec osTheme, boolean selectedOnly) {
		this.osTheme = osTheme;
		this.selectedOnly = selectedOnly;
	}
	
	public void setModel(TypedTableModelImpl model) {
		this.model = model;
	}
	
	/**
	 * The three write methods share getSink and differ only in the save call, so all three produce
	 * the same content.
	 */
	public void writeMHTML(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsMHTML(file, reporter);
	}
	
	public void writeHTML(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsHTML(file, reporter);
	}

	public void writeZipped(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsZipFile(file, reporter);
	}

	/**
	 * Builds the whole document in memory before anything is saved, and names the page index.html.
	 */
	private HTMLSink getSink(String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames) {
		HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
		sink.startHead(title, true);
		sink.startBody();
		sink.writeHTML("<h1>");
		sink.writeText(title);
		sink.writeHTML("</h1>");
		
		ArrayList<String> headers = new ArrayList<String>();
		ArrayList<String> headerToolTips = new ArrayList<String>();
		for (int i = 0; i < model.getNrOfColumns(); ++i) {
			if (model.isColumnVisible(i)) {
				headers.add(model.getColumnText(i));
				headerToolTips.add(model.getColumnToolTip(i));
			}
		}
		
		// The tooltip array is sized by headers.size(), which is safe because both lists grow
		// together in the loop above.
		startStatisticTable(sink, headers.toArray(new String[headers.size()]), includeToolTips ? headerToolTips.toArray(new String[headers.size()]) : null);
		// Holds the indices of the current run of skipped items. writeNotExported flushes the run
		// and resets it.
		IntArrayList notExported = new IntArrayList();
		
		for (int i = 0; i < model.getNrOfItems(); i++) {		
			TableModelItem item = model.getItem(i);
			
			// Example with selectedOnly where only items 0, 3 and 4 are selected: the output is
			// row 0, then one summary line for items 1 and 2, then rows 3 and 4.
			if ((!item.isSelected()) && selectedOnly) {
				notExported.push(i);
			}
			else {				
				// Flushing the pending run here places its summary line just before the next
				// exported row, keeping the original order.
				writeNotExported(sink, includeToolTips, notExported);
				
				// With markSelected, selected rows are flagged for highlighting even when every
				// item is exported.
				sink.startLine(markSelected && item.isSelected());				
				for (int column = 0; column < model.getNrOfColumns(); column++) {					
					if (model.isColumnVisible(column)) {
						HTMLRendererNode node = (HTMLRendererNode) model.getRendererForItem(item, column);						
						String toolTip = model.getToolTip(item, column);
						writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, 0);
					}
						
				}
				sink.endLine();
			}
		}		
		// Catches a run of skipped items at the end of the model, which has no following row to
		// flush it.
		writeNotExported(sink, includeToolTips, notExported);
		
		endStatisticTable(sink);
		sink.endBody();
		sink.finishHTML();	
		
		return sink;
	}
	
	private void writeNotExported(HTMLSink sink, boolean includeToolTips, IntArrayList notExported) {
		if (notExported.size() == 0) {
			return;
		}
		TableModelItem[] items = new TableModelItem[notExported.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = model.getItem(notExported.get(i));
		}
		sink.startLine(false);
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if (model.isColumnVisible(column)) {
				// Only columns the spec marks as summable get a combined value and tooltip; the
				// other columns get an empty nop cell, so the line keeps the full column count.
				if (model.getSpec().shouldSumColumn(column)) {
					HTMLRendererNode node = (HTMLRendererNode) model.getRendererForSkippedItems(items, column);
					String toolTip = model.getToolTipForCombinedItems(items, column);
					writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, 0);
				}
				else {
					writeStatisticTableCell(sink, new HTMLNopNode(), null, 0);
				}
			}
		}
		sink.endLine();
		// Clearing the list lets the next run start empty, so no item is counted in two summary
		// lines.
		notExported.clear();
	}
}
