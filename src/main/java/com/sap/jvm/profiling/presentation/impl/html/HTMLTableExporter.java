/*
 * Exports a TableModel as an HTML page, saved as plain HTML, MHTML or a zip file. Each write
 * method builds a complete page in a new HTMLSink through getSink and then saves it in its format.
 * getSink writes a heading, a header row of the visible columns in column order, and one row per
 * item. It uses the HTMLModelViewer table helpers for this. When only selected items are exported,
 * each run of consecutive unselected items is collapsed into a single summary row at its position,
 * built by writeNotExported.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNopNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.util.IntArrayList;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class HTMLTableExporter implements HTMLModelExporter {

    private final TableModel model;
    private final OSThemeSpec osTheme;
    /**
     * When true, unselected items are not written as their own rows but are folded into summary
     * rows.
     */
    private final boolean selectedOnly;
    /**
     * Only these columns get a combined value in a summary row. A null array throws
     * NullPointerException once a summary row is written.
     */
    private final int[] columnsToSum;

    public HTMLTableExporter(TableModel model, OSThemeSpec osTheme,
                             boolean selectedOnly, int[] columnsToSum) {
        this.model = model;
        this.osTheme = osTheme;
        this.selectedOnly = selectedOnly;
        this.columnsToSum = columnsToSum;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setFont(Font font) {
    }    

    /**
     * {@inheritDoc}
     */
    public void writeMHTML(File file, String title,
                           boolean includeToolTips, boolean markSelected,
                           boolean compressImageNames,
                           ProgressReporter process) throws IOException {
        // A new sink is built on every call, so the output shows the model as it is at the time of
        // the call.
        HTMLSink sink = getSink(title, includeToolTips, markSelected, compressImageNames);
        sink.saveAsMHTML(file, process);
    }

    /**
     * {@inheritDoc}
     */
    public void writeHTML(File file, String title,
                          boolean includeToolTips, boolean markSelected,
                          boolean compressImageNames,
                          ProgressReporter process) throws IOException {
        HTMLSink sink = getSink(title, includeToolTips, markSelected, compressImageNames);
        sink.saveAsHTML(file, process);
    }

    /**
     * {@inheritDoc}
     */
    public void writeZipped(File file, String title,
                            boolean includeToolTips, boolean markSelected,
                            boolean compressImageNames, ProgressReporter process)
    throws IOException {
        HTMLSink sink = getSink(title, includeToolTips, markSelected, compressImageNames);
        sink.saveAsZipFile(file, process);
    }

    private HTMLSink getSink(String title, boolean includeToolTips,
                             boolean markSelected, boolean compressImageNames)  {
        // The cast throws ClassCastException unless the model's viewer is an HTMLModelViewer.
        HTMLModelViewer viewer = (HTMLModelViewer) model.getViewer();
        HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames); //$NON-NLS-1$
        sink.startHead(title, true, false, false);
        sink.startBody();
        sink.writeHTML("<h1>\n  ");
        sink.writeText(title);
        sink.writeHTML("\n</h1>\n");
        ArrayList<String> headers = new ArrayList<String>();
        ArrayList<String> headerToolTips = new ArrayList<String>();
        // This filter must match the ones used for data and summary cells, so that every row has
        // one cell per header.
        for (int column : model.getColumnOrder()) {
            if (model.isColumnVisible(column)) {
                headers.add(model.getColumnText(column));
                headerToolTips.add(model.getColumnToolTip(column));
            }
        }
        viewer.startStatisticTable(sink, headers.toArray(new String[headers.size()]),
            includeToolTips
                    ? headerToolTips.toArray(new String[headers.size()])
                    : null);
        // skipped rows are collected and written as one combined row
        IntArrayList notExported = new IntArrayList();
        for (int i = 0; i < model.getNrOfItems(); i++) {
            int id2 = model.getItemId(i);
            // For example, with selectedOnly and items 0 and 3 selected but 1 and 2 not, the
            // output is row 0, one summary row for items 1 and 2, and then row 3.
            if (!model.isSelected(id2) && selectedOnly) {
                notExported.push(i);
            } 
            else {
                // Pending skipped items are flushed before this row, which keeps the summary row
                // at the position where those items occurred.
                writeNotExported(sink, includeToolTips, notExported);
                sink.startLine(markSelected && model.isSelected(id2));
                for (int column : model.getColumnOrder()) {
                    if (model.isColumnVisible(column)) {
                        @SuppressWarnings("unchecked")
                        HTMLRendererNode n = (HTMLRendererNode) model.getRendererForItem(id2, column);
                        String tt = model.getToolTip(id2, column);
                        viewer.writeStatisticTableCell(sink, n, includeToolTips
                                                                     ? tt
                                                                     : null, 0);
                    }
                }
                sink.endLine();
            }
        }
        // Flushes a run of skipped items that reaches the end of the table.
        writeNotExported(sink, includeToolTips, notExported);
        viewer.endStatisticTable(sink);
        sink.endBody();
        sink.finishHTML();
        return sink;
    }

    /**
     * Writes one row for the pending skipped items, summing the columns in
     * columnsToSum and leaving the others empty, then clears the list.
     */
    private void writeNotExported(HTMLSink sink, boolean includeToolTips,
                                  IntArrayList notExported) {
        if (notExported.size() == 0) {
            return;
        }
        HTMLModelViewer viewer = (HTMLModelViewer) model.getViewer();
        // The list holds row indices, which are turned into item ids here because the model's
        // combined-item methods take ids.
        int[] ids = new int[notExported.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = model.getItemId(notExported.get(i));
        }
        // A summary row is never marked as selected.
        sink.startLine(false);
        for (int column : model.getColumnOrder()) {
            if (model.isColumnVisible(column)) {
                boolean hasRenderer = false;
                // A linear search is used, and break stops at the first match, so a column listed
                // twice in columnsToSum still yields only one cell.
                for (int toSum : columnsToSum) {
                    if (toSum == column) {
                        @SuppressWarnings("unchecked")
                        HTMLRendererNode n = (HTMLRendererNode) model.getRendererForSkippedItems(ids, column);
                        String tt = model.getToolTipForCombinedItems(ids, column);
                        viewer.writeStatisticTableCell(sink, n, 
                                includeToolTips ? tt : null, 0);
                        hasRenderer = true;
                        break;
                    }
                }
                if (!hasRenderer) {
                    // A no-op node fills each visible column that is not summed, so the summary
                    // row keeps the same cell count as the header.
                    viewer.writeStatisticTableCell(sink, new HTMLNopNode(), null, 0);
                }
            }
        }
        sink.endLine();
        // Clearing the list prevents the next flush from writing the same items again.
        notExported.clear();
    }
}
