/*
 * Exports a tree model to a UTF-8 XML file using the same two-pass scheme as the table export. A
 * first pass, whose output is discarded, fills a MappingInfoCollector; the mappings are written
 * first inside <body>, and a second pass renders headers and rows to the file. Tree items are
 * flattened into <row> elements numbered in depth-first order, each carrying its own index and its
 * parent's index, so the hierarchy can be rebuilt from the flat rows. Multi items expand into one
 * row per node, and output is flushed after every item.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.IgnoreExporter;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.PlaceholderItem;
import com.sap.jvm.profiling.viewer.tree.SkippedChildrenItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * This class exports a tree model into an xml file
 */
public class XmlTreeExporter implements XmlModelExporter, XMLElementConstants {

  private final TypedTreeModelImpl model;
  private EntryExporter[] entryExporters;
  private final boolean selectedOnly;


  /**
   * @param model
   *          the model to dump to xml
   * @param selectedOnly
   *          whether or not the selected should be exported
   */
  public XmlTreeExporter(TypedTreeModelImpl model, boolean selectedOnly) {
    this.model = model;
    this.selectedOnly = selectedOnly;
    entryExporters = XmlModelViewer.createExporters(model.getSpec());
  }

  @Override
  public void writeXml(File file, ProgressReporter reporter) throws IOException {
    reporter.setMessage(I18n.___2("Exporting tree to XML format ..."));

    XmlSink sink = new XmlSink();
    MappingInfoCollector mapping = new MappingInfoCollector();
    writeContent(sink, mapping, reporter, null);

    XmlSink mappingSink = new XmlSink();
    mappingSink.writeComment("Mapping information");
    mappingSink.beginElement("mappings");
    mapping.exportMappingInfo(mappingSink);
    mapping.clear();
    mappingSink.endElement("mappings");

    // A cancel during the first pass returns before any file or directory is created.
    if (reporter.isCancelled()) {
      return;
    }

    // work started
    File directory = file.getParentFile();
    if ((directory != null) && (!directory.exists())) {
      directory.mkdirs();
    }

    FileOutputStream fileOut = new FileOutputStream(file);
    OutputStreamWriter out = new OutputStreamWriter(fileOut, "UTF-8");
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    out.write("<body>");

    mappingSink.writeContent(out);

    sink = new XmlSink();
    writeContent(sink, mapping, reporter, out);

    out.write("</body>");
    out.flush();
    out.close();
  }

  private void writeContent(XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter, Writer writer) throws IOException {
    // column headers
    sink.writeComment("Column headers and entry type descriptions");
    sink.beginElement("headers");

    // write column infos
    TypedColumnSpec spec = model.getSpec();
    for (int column : model.getColumnOrder()) {
      if (entryExporters[column] instanceof IgnoreExporter) {
        continue;
      }

      if (!model.isColumnVisible(column)) {
        continue;
      }

      sink.emptyElement("column", sink.newAttribute("tag", spec.getColumnTag(column)), sink.newAttribute("title", model.getColumnText(column)), sink.newAttribute("info", model.getColumnToolTip(column)));
    }

    sink.endElement("headers");

    // compute full tree, if necessary (for lazy trees)
    TreeUtils.prepareForExport(model, selectedOnly);

    // write the tree items
    sink.writeComment("The tree items");
    sink.beginElement("root");
    // Root items get parent id 0, which writeSingleRow treats as having no parent.
    writeItems(model.getRootItems(), 0, sink, mapping, reporter, writer);
    sink.endElement("root");

    if (writer != null) {
      sink.writeContent(writer);
    }
    sink.clear();
  }

  /** writes tree model items */
  private int writeItems(TreeModelItemImpl[] items, int parentId, XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter, Writer writer) throws IOException {
    // rowId holds the last index written, and it starts at the parent's index so the first item
    // gets parentId+1. The value returned lets the caller continue numbering after this subtree.
    // Example: roots A (expanded, with child C) and B give A=1, C=2 with parent 1, and B=3.
    int rowId = parentId;
    for (TreeModelItemImpl item : items) {
      if (reporter.isCancelled()) {
        return 0;
      }
      // Placeholder items produce no row and use up no index.
      if (item instanceof PlaceholderItem) {
        continue;
      }

      // An unselected item is skipped together with its whole subtree.
      if (item.isSelected()) {

        if (item instanceof MultiItem) {
          // A multi item takes n consecutive indices starting at rowId+1, and its expanded
          // children are parented to the last of them; with rowId 4 and three nodes, rows 5 to 7
          // are written and rowId becomes 7.
          int startRow = rowId + 1;
          MultiItem multiItem = ((MultiItem) item);
          boolean skipped = (item instanceof SkippedChildrenItem);
          writeMultiRow(sink, startRow, parentId, skipped, multiItem, mapping, writer);
          // advance to the last row written for the multi item
          rowId += multiItem.getNodes().length;
        } else {
          rowId++;
          writeSingleRow(sink, rowId, parentId, item, mapping);
        }

        if (item.isExpanded()) {
          rowId = writeItems(item.getSubsOrChildren(), rowId, sink, mapping, reporter, writer);
        }
      }

      // Writing here, also after recursion, keeps only the current item's pending text in memory;
      // clear leaves the sink's indentation unchanged, so nested rows stay indented.
      if (writer != null) {
        sink.writeContent(writer);
      }
      sink.clear();
    }
    return rowId;
  }

  /** Writes a multi item to xml */
  private void writeMultiRow(XmlSink sink, int startRow, int startParent, boolean skipped, MultiItem item, MappingInfoCollector mapping, Writer writer) throws IOException {
    // Per-column arrays indexed by node; hidden columns stay null and are skipped below. Each
    // array must hold at least as many entries as the item has nodes.
    ProviderEntry[][] entries = new ProviderEntry[model.getNrOfColumns()][];
    for (int column : model.getColumnOrder()) {
      if (model.isColumnVisible(column)) {
        entries[column] = model.getEntriesForMultiItem(item, column);
      }
    }

    int nrOfNodes = item.getNodes().length;
    int lastRow = startParent;
    for (int i = 0; i < nrOfNodes; i++) {
      int row = startRow + i;
      // For a skipped-children item the nodes form a chain, each parented to the previous row;
      // otherwise every node shares startParent. Example: startRow 5, startParent 2, three nodes
      // gives parents 2, 5, 6 when skipped, or 2, 2, 2 otherwise.
      int parent = skipped ? lastRow : startParent;
      // Unlike single rows, the parent attribute is written here even when it is 0.
      sink.beginElement("row", sink.newAttribute("index", row), sink.newAttribute("parent", parent));

      for (int column : model.getColumnOrder()) {
        if (entries[column] == null) {
          continue;
        }
        if (entries[column][i] != null) {
          entryExporters[column].exportEntry(entries[column][i], sink, mapping);
        }
      }

      sink.endElement("row");
      lastRow = row;

      if (writer != null) {
        sink.writeContent(writer);
      }
      sink.clear();
    }
  }

  /** Writes a single item to xml */
  private void writeSingleRow(XmlSink sink, int row, int parent, TreeModelItemImpl item, MappingInfoCollector mapping) {
    // Top-level rows, with parent 0, omit the parent attribute.
    if (parent <= 0) {
      sink.beginElement("row", sink.newAttribute("index", row));
    } else {
      sink.beginElement("row", sink.newAttribute("index", row), sink.newAttribute("parent", parent));
    }

    // write row entries
    for (int column : model.getColumnOrder()) {
      if (!model.isColumnVisible(column)) {
        continue;
      }

      // Every item that is not a multi item must be a NormalItem, or this cast throws
      // ClassCastException.
      ProviderEntry entry = model.getEntryForNormalItem((NormalItem) item, column);
      if (entry != null) {
        entryExporters[column].exportEntry(entry, sink, mapping);
      }
    }

    sink.endElement("row");
  }
}
