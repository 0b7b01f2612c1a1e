package com.sap.jvm.profiling.presentation.impl.typed.html;

import com.sap.jvm.profiling.presentation.OSThemeSpec;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelFullForwardIterator;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.typed.HTMLTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Exports a TypedTreeModelImpl as an HTML statistic table: one row per selected item, with
 * unselected siblings written as combined rows.
 */
public final class HTMLTypedTreeViewerImpl extends HTMLAbstractModelViewer implements HTMLTypedModelViewer {
    
    /**
     * Null until setModel is called. Every write method dereferences it, so set it first.
     */
    private TypedTreeModelImpl model;
    
    private final OSThemeSpec osTheme;
    private final boolean selectedOnly;
    
    public HTMLTypedTreeViewerImpl(final OSThemeSpec osTheme, final boolean selectedOnly) {
        this.osTheme = osTheme;
        this.selectedOnly = selectedOnly;
    }

    public void setModel(final TypedTreeModelImpl model) {
        this.model = model;
    }

    @Override
    public void writeHTML(final File indexFileName, final String title, boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsHTML(indexFileName, progress);
    }

    @Override
    public void writeMHTML(final File indexFileName, final String title, boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsMHTML(indexFileName, progress);
    }

    @Override
    public void writeZipped(final File indexFileName, final String title, boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsZipFile(indexFileName, progress);
    }

    /**
     * Builds a new sink holding the complete document on each call, so each write method renders
     * the model again.
     */
    private HTMLSink getSink(final String title, final boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames) {
        final HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
        sink.startHead(title, true);

        sink.startBody();
        sink.writeHTML("<h1>");
        sink.writeText(title);
        sink.writeHTML("</h1>");

        // headers and headerToolTips grow together over the visible columns only. Both arrays
        // therefore have one length and the column order that writeItems uses for its cells.
        final ArrayList<String> headers = new ArrayList<String>();
        final ArrayList<String> headerToolTips = new ArrayList<String>();
        for (int idx = 0; idx < model.getNrOfColumns(); ++idx) {
            if (model.isColumnVisible(idx)) {
                headers.add(model.getColumnText(idx));
                headerToolTips.add(model.getColumnToolTip(idx));
            }
        }

        // Matched by identity, not equals. It stays empty when markSelected is false, so no row is
        // highlighted.
        final IdentityHashSet showSelected = new IdentityHashSet();
        if (markSelected) {
            final TreeModelFullForwardIterator iterator = new TreeModelFullForwardIterator(model);
            while (iterator.hasNext()) {
                final TreeModelItemImpl item = iterator.next();
                if (item.isSelected()) {
                    showSelected.add(item);
                }
            }
        }
        // The highlight set is filled before prepareForExport runs, so it reflects the selection
        // as it was before that call. Moving the collection after this line changes which rows are
        // marked.
        model.prepareForExport(selectedOnly);

        startStatisticTable(sink, headers.toArray(new String[headers.size()]), includeToolTips
                ? headerToolTips.toArray(new String[headers.size()]) : null);

        writeItems(model.getRootItems(), includeToolTips, showSelected, 0, sink);

        endStatisticTable(sink);
        sink.endBody();
        sink.finishHTML();
        return sink;
    }

    /**
     * Writes one tree level. An expanded selected item's row is followed directly by its children
     * at indent + 1.
     */
    private void writeItems(final TreeModelItemImpl[] items, final boolean includeToolTips, final IdentityHashSet showSelected,
            final int indent, final HTMLSink sink) {
        final ArrayList<TreeModelItemImpl> notExported = new ArrayList<TreeModelItemImpl>();
        for (final TreeModelItemImpl item : items) {
            if (item.isSelected()) {
                // The unselected siblings collected in notExported so far go out as a combined row
                // ahead of this item's row.
                writeNotExported(sink, includeToolTips, notExported, indent);
                sink.startLine(showSelected.contains(item));
                boolean isFirst = true;
                for (int column = 0; column < model.getNrOfColumns(); ++column) {
                    if (model.isColumnVisible(column)) {
                        final HTMLRendererNode node = (HTMLRendererNode) model.getRendererForItem(item, column);
                        final String toolTip = model.getToolTip(item, column);
                        // Only the first visible column carries the indent; the later cells get 0.
                        writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, isFirst ? indent : 0);
                        isFirst = false;
                    }
                }
                sink.endLine();

                if (item.isExpanded()) {
                    writeItems(item.getSubsOrChildren(), includeToolTips, showSelected, indent + 1, sink);
                }
            } else {
                notExported.add(item);
            }
        }
        // Unselected items after the last selected one still get a combined row.
        writeNotExported(sink, includeToolTips, notExported, indent);
    }
    
    private void writeNotExported(final HTMLSink sink, final boolean includeToolTips,
            final ArrayList<TreeModelItemImpl> notExported, final int indent) {
        // No row is written when nothing was skipped.
        if (notExported.size() == 0) {
            return;
        }

        final TreeModelItemImpl[] items = notExported.toArray(new TreeModelItemImpl[notExported.size()]);
        sink.startLine(false);
        boolean isFirst = true;
        for (int column = 0; column < model.getNrOfColumns(); ++column) {
            if (model.isColumnVisible(column)) {
                final HTMLRendererNode node = (HTMLRendererNode) model.getRendererForSkippedItems(items, column);
                final String toolTip = model.getToolTipForCombinedItems(items, column);
                writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, isFirst ? indent : 0);
                isFirst = false;
            }
        }
        sink.endLine();
        notExported.clear();
    }


}
