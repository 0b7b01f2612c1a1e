/*
 * Exports a tree model as an HTML statistic table through an HTMLSink, saved as plain HTML, MHTML
 * or a zip file. Each write method asks getSink for a fully written sink. getSink emits the title
 * and a header row built from the visible columns in column order, then writeItems walks the tree
 * recursively. Within each level, rows for selected items alternate with single combined rows that
 * stand for runs of unselected siblings. The model's viewer is cast to HTMLModelViewer and writes
 * the table start, the cells and the table end.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.typed.TreeModelFullForwardIterator;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.util.IdentityHashSet;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class implementing the HTML export of an {@link TreeModel}.
 */
public final class HTMLTreeExporter implements HTMLModelExporter {

  private final TreeModel model;
  private final OSThemeSpec osTheme;
  /**
   * Passed to TreeUtils.prepareForExport before any rows are written.
   */
  private final boolean selectedOnly;

  /**
   * Constructor from {@link TreeModel}, {@link OSThemeSpec},
   * and whether only selected items shall be exported.
   * 
   * @param model
   *          the actual model
   * @param osTheme
   *          the {@link OSThemeSpec} to use
   * @param selectedOnly
   *          whether only selected items should be exported
   */
  public HTMLTreeExporter(TreeModel model, OSThemeSpec osTheme, boolean selectedOnly) {
    this.model = model;
    this.osTheme = osTheme;
    this.selectedOnly = selectedOnly;
  }

  @Override
  public void setFont(Font font) {
    // the font is not used for tree tables
  }

  @Override
  public void writeHTML(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter)
      throws IOException {
    // Each export builds a new sink from the model's current state, so the model is walked and
    // prepared again for every format written.
    getSink(title, includeToolTips, markSelected, compressImageNames).saveAsHTML(file, reporter);
  }

  @Override
  public void writeMHTML(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter)
      throws IOException {
    getSink(title, includeToolTips, markSelected, compressImageNames).saveAsMHTML(file, reporter);
  }

  @Override
  public void writeZipped(File file, String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames, ProgressReporter reporter)
      throws IOException {
    getSink(title, includeToolTips, markSelected, compressImageNames).saveAsZipFile(file, reporter);
  }

  /** returns (correctly filled) {@link HTMLSink} for exporting model */
  private HTMLSink getSink(String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames) {
    // Assumes the model's viewer is an HTMLModelViewer; any other viewer makes this cast throw
    // ClassCastException.
    HTMLModelViewer viewer = (HTMLModelViewer) model.getViewer();
    HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
    sink.startHead(title, true, false, false);
    sink.startBody();
    sink.writeHTML("<h1>\n  ");
    sink.writeText(title);
    sink.writeHTML("\n</h1>\n");
    ArrayList<String> headers = new ArrayList<String>();
    ArrayList<String> headerToolTips = new ArrayList<String>();
    // writeItems and writeNotExported filter columns with the same order and visibility test,
    // which keeps each cell under its header.
    for (int column : model.getColumnOrder())
      if (model.isColumnVisible(column)) {
        headers.add(model.getColumnText(column));
        headerToolTips.add(model.getColumnToolTip(column));
      }
    // Items are tracked by identity, and the set is filled before prepareForExport runs, so row
    // highlighting uses the selection as it was at that point.
    IdentityHashSet showSelected = new IdentityHashSet();
    if (markSelected) {
      TreeModelFullForwardIterator it = new TreeModelFullForwardIterator(model);
      while (it.hasNext()) {
        TreeModelItem item = it.next();
        if (item.isSelected()) {
          showSelected.add(item);
        }
      }
    }
    TreeUtils.prepareForExport(model, selectedOnly);
    // Both lists grow together, so headers.size() fits the tooltip array; passing null writes no
    // header tooltips.
    viewer.startStatisticTable(sink, headers.toArray(new String[headers.size()]), includeToolTips ? headerToolTips.toArray(new String[headers.size()])
        : null);
    // Root items start at indent 0, and each nested level adds one.
    writeItems(model.getRootItems(), includeToolTips, showSelected, 0, sink);
    viewer.endStatisticTable(sink);
    sink.endBody();
    sink.finishHTML();
    return sink;
  }

  /**
   * writes a set of items of the same level using the given sink using given
   * tab level
   */
  private void writeItems(TreeModelItem[] items, boolean includeToolTips, IdentityHashSet showSelected, int indent, HTMLSink sink) {
    HTMLModelViewer viewer = (HTMLModelViewer) model.getViewer();
    ArrayList<TreeModelItem> notExported = new ArrayList<TreeModelItem>();
    // For example, siblings A and B unselected, then C selected, then D unselected, give three
    // rows: a combined row for A and B, a row for C, and a combined row for D.
    for (TreeModelItem item : items) {
      if (item.isSelected()) {
        writeNotExported(sink, includeToolTips, notExported, indent);
        notExported.clear();
        // The highlight comes from showSelected, not from the item's current isSelected flag.
        sink.startLine(showSelected.contains(item));
        boolean isFirst = true;
        for (int column : model.getColumnOrder())
          if (model.isColumnVisible(column)) {
            HTMLRendererNode node = (HTMLRendererNode) model.getRendererForItem(item, column);
            String toolTip = model.getToolTip(item, column);
            // Only the first visible column carries the indent, so the tree depth shows in that
            // column alone.
            viewer.writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, isFirst ? indent : 0);
            isFirst = false;
          }
        sink.endLine();
        // Children of collapsed items are left out of the export.
        if (item.isExpanded()) {
          writeItems(item.getSubsOrChildren(), includeToolTips, showSelected, indent + 1, sink);
        }
      } else {
        notExported.add(item);
      }
    }
    // Flushes any unselected items left after the last selected one.
    writeNotExported(sink, includeToolTips, notExported, indent);
  }

  private void writeNotExported(HTMLSink sink, boolean includeToolTips, ArrayList<TreeModelItem> notExported, int indent) {
    // An empty run writes no row.
    if (notExported.size() == 0)
      return;
    HTMLModelViewer viewer = (HTMLModelViewer) model.getViewer();
    // Every collected item must be a TreeModelItemImpl, otherwise the array store throws
    // ArrayStoreException.
    TreeModelItemImpl[] items = notExported.toArray(new TreeModelItemImpl[notExported.size()]);
    // A combined row is never highlighted.
    sink.startLine(false);
    boolean isFirst = true;
    for (int column : model.getColumnOrder())
      if (model.isColumnVisible(column)) {
        HTMLRendererNode node = (HTMLRendererNode) model.getRendererForSkippedItems(items, column);
        String toolTip = model.getToolTipForCombinedItems(items, column);
        viewer.writeStatisticTableCell(sink, node, includeToolTips ? toolTip : null, isFirst ? indent : 0);
        isFirst = false;
      }
    sink.endLine();
  }
}
