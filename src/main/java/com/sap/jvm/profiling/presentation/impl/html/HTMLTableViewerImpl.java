/*
 * Renders a table model as an HTML page with a headline and a statistic table, then saves it as
 * plain HTML, MHTML or a zip file. All three write methods build the page through getSink, which
 * needs setModel to have been called, and differ only in the save call. With selectedOnly set,
 * each run of consecutive unselected items becomes one summary row at the position of that run. In
 * that row, columns listed in columnsToSum get a combined renderer and the others stay empty.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNopNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.IntArrayList;
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class HTMLTableViewerImpl extends HTMLAbstractModelViewer
		implements HTMLModelViewer {

	private TableModel model;
	private final OSThemeSpec osTheme;
	private final boolean selectedOnly;
	/**
	 * Holds model column indices, hidden ones included, and only visible listed columns are
	 * written. It is iterated whenever a summary row is written, so it must be non-null if
	 * selectedOnly can skip items.
	 */
	private final int columnsToSum[];

	public HTMLTableViewerImpl(OSThemeSpec osTheme, boolean selectedOnly,
			int[] columnsToSum) {

		this.osTheme = osTheme;
		this.selectedOnly = selectedOnly;
		this.columnsToSum = columnsToSum;
	}

	public void setModel(TableModel model) {

		this.model = model;
	}

	public void writeMHTML(File output, String pageTitle,
			boolean includeToolTips, boolean markSelectedItems,
			boolean trimImageNames, ProgressReporter reporter)
			throws IOException {

		getSink(pageTitle, includeToolTips, markSelectedItems, trimImageNames)
				.saveAsMHTML(output, reporter);
	}

	public void writeHTML(File output, String pageTitle,
			boolean includeToolTips, boolean markSelectedItems,
			boolean trimImageNames, ProgressReporter reporter)
			throws IOException {

		getSink(pageTitle, includeToolTips, markSelectedItems, trimImageNames)
				.saveAsHTML(output, reporter);
	}

	public void writeZipped(File output, String pageTitle,
			boolean includeToolTips, boolean markSelectedItems,
			boolean trimImageNames, ProgressReporter reporter)
			throws IOException {

		getSink(pageTitle, includeToolTips, markSelectedItems, trimImageNames)
				.saveAsZipFile(output, reporter);
	}

	private HTMLSink getSink(String pageTitle, boolean includeToolTips,
			boolean markSelectedItems, boolean trimImageNames) {

		// The page is built fully in memory: head, body, headline and table, then finishHTML, all
		// before any save method is called on the returned sink.
		HTMLSink sink = new HTMLSink("index.html", osTheme, trimImageNames);
		sink.startHead(pageTitle, true);
		sink.startBody();

		// Write Headline

		sink.writeHTML("<h1>");
		sink.writeText(pageTitle);
		sink.writeHTML("</h1>");

		// Build header array

		ArrayList<String> headers = new ArrayList<String>();
		ArrayList<String> headerToolTips = new ArrayList<String>();

		for (int i = 0; i < model.getNrOfColumns(); i++) {

			if (model.isColumnVisible(i)) {

				headers.add(model.getColumnText(i));

				// Tooltips are gathered for exactly the visible columns, so they stay parallel to
				// headers as startStatisticTable asserts; null is passed instead when tooltips are
				// off.
				headerToolTips.add(model.getColumnToolTip(i));
			}
		}

		// Write Table Header

		startStatisticTable(sink, headers.toArray(new String[headers.size()]),
				includeToolTips ? headerToolTips.toArray(new String[headers
						.size()]) : null);

		// Write Table Content:

		IntArrayList notExported = new IntArrayList();

		// notExported holds the positions, not ids, of the current run of skipped items. It is
		// flushed before each exported row and once after the loop. For example, if items at
		// positions 0 and 4 are selected and 1–3 are not, positions 1, 2 and 3 become one summary
		// row between them.
		for (int i = 0; i < model.getNrOfItems(); i++) {

			int itemId = model.getItemId(i);

			// Without selectedOnly every item is exported and no summary row is ever produced.
			if (!model.isSelected(itemId) && selectedOnly) {

				notExported.push(i);
				continue;
			}

			writeNotExported(sink, includeToolTips, notExported);

			// A row is marked only when marking is requested and the item is selected.
			sink.startLine(markSelectedItems && model.isSelected(itemId));

			for (int column = 0; column < model.getNrOfColumns(); column++) {

				if (model.isColumnVisible(column)) {

					HTMLRendererNode node = (HTMLRendererNode) model
							.getRendererForItem(itemId, column);
					String toolTip = model.getToolTip(itemId, column);

					writeStatisticTableCell(sink, node,
							includeToolTips ? toolTip : null, 0);
				}
			}
			sink.endLine();
		}

		writeNotExported(sink, includeToolTips, notExported);
		endStatisticTable(sink);

		sink.endBody();
		sink.finishHTML();
		return sink;
	}

	private void writeNotExported(HTMLSink sink, boolean includeToolTips,
			IntArrayList notExported) {

		// An empty run writes nothing, so flushing before every exported row adds no blank rows.
		if (notExported.size() == 0) {
			return;
		}

		int[] itemIds = new int[notExported.size()];

		for (int j = 0; j < itemIds.length; j++) {
			// Stored positions are turned back into item ids because the combined renderer and
			// tooltip take ids.
			itemIds[j] = model.getItemId(notExported.get(j));
		}

		sink.startLine(false);

		for (int column = 0; column < model.getNrOfColumns(); column++) {

			if (model.isColumnVisible(column)) {

				boolean summed = false;

				for (int toSum : columnsToSum) {

					if (toSum == column) {

						HTMLRendererNode node = (HTMLRendererNode) model
								.getRendererForSkippedItems(itemIds, column);
						String toolTip = model.getToolTipForCombinedItems(
								itemIds, column);

						writeStatisticTableCell(sink, node,
								includeToolTips ? toolTip : null, 0);
						summed = true;
						break;
					}
				}
				if (!summed) {

					// Each visible column that is not summed gets an HTMLNopNode, so the summary
					// row keeps one cell per header.
					writeStatisticTableCell(sink, new HTMLNopNode(), null, 0);
				}
			}
		}
		sink.endLine();

		// Clearing starts a new run, so the next gap of unselected items forms its own summary
		// row.
		notExported.clear();
	}
}
