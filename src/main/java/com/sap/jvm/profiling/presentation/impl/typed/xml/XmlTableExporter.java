/*
 * Exports a table model to a UTF-8 XML file in two passes over the rows. The first pass renders
 * everything into an XmlSink with no writer, only so that the entry exporters fill a
 * MappingInfoCollector, and the collected mappings are then rendered into a sink of their own. The
 * file is opened after that, the mappings are written first inside <body>, and a second pass
 * renders headers and rows again, streaming each row to the file. The per-column exporters are
 * built once from the model's spec in the constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.IgnoreExporter;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * This class exports a list model into an xml file
 */
public class XmlTableExporter implements XmlModelExporter, XMLElementConstants {

  private final TypedTableModelImpl model;
  private EntryExporter[] entryExporters;
  /**
   * When false, every row is exported; when true, only rows whose item the model reports as
   * selected.
   */
  private final boolean selectedOnly;


  /**
   * @param model
   *          the model to dump to xml
   * @param selectedOnly
   *          whether or not the selected should be exported
   */
  public XmlTableExporter(TypedTableModelImpl model, boolean selectedOnly) {
    this.model = model;
    this.selectedOnly = selectedOnly;
    entryExporters = XmlModelViewer.createExporters(model.getSpec());
  }

  @Override
  public void writeXml(File file, ProgressReporter reporter) throws IOException {
    reporter.setMessage(I18n.___2("Exporting table to XML format ..."));

    XmlSink sink = new XmlSink();
    MappingInfoCollector mapping = new MappingInfoCollector();
    writeContent(sink, mapping, reporter, null);

    XmlSink mappingSink = new XmlSink();
    mappingSink.writeComment("Mapping information");
    mappingSink.beginElement("mappings");
    mapping.exportMappingInfo(mappingSink);
    mapping.clear();
    mappingSink.endElement("mappings");

    // A cancel during the first pass returns here, before the file or its directory is created, so
    // nothing is left on disk.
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

    // A fresh sink restarts indentation for the second pass, and this time the writer is passed,
    // so content is streamed rather than discarded.
    sink = new XmlSink();
    writeContent(sink, mapping, reporter, out);

    out.write("</body>");
    out.flush();
    out.close();
  }

  /**
   * With a null writer, the final clear drops all generated text, so the first pass keeps only
   * what the exporters added to mapping.
   */
  private void writeContent(XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter, Writer writer) throws IOException {
    // column headers
    sink.writeComment("Column headers and entry type descriptions");
    sink.beginElement("headers");

    // write column infos
    TypedColumnSpec spec = model.getSpec();
    // Header columns follow the displayed order and leave out columns that are hidden or whose
    // exporter is an IgnoreExporter.
    for (int column : model.getColumnOrder()) {
      if (entryExporters[column] instanceof IgnoreExporter) {
        continue;
      }
      if (!model.isColumnVisible(column)) {
        continue;
      }

      model.getSpec().getColumnToolTip(column);
      sink.emptyElement("column", sink.newAttribute("tag", spec.getColumnTag(column)), sink.newAttribute("title", model.getColumnText(column)),
          sink.newAttribute("info", model.getColumnToolTip(column)));
    }

    sink.endElement("headers");

    // write the table rows next
    sink.writeComment("The table rows");
    sink.beginElement("root");
    writeRows(sink, mapping, reporter, writer);
    sink.endElement("root");

    if (writer != null) {
      sink.writeContent(writer);
    }
    sink.clear();
  }

  private void writeRows(XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter, Writer writer) throws IOException {
    // The reporter is advanced once per position, whether or not that row is exported, and a false
    // result stops the loop early.
    for (int i = 0; i < model.getNrOfItems(); i++) {
      int itemId = model.getItemId(i); // changes due to sorting
      if (model.isSelected(itemId) || (!selectedOnly)) {
        sink.beginElement("row");

        writeItem(itemId, sink, mapping);

        sink.endElement("row");

        // Writing and clearing after each row keeps only one row buffered; clear leaves the sink's
        // indentation alone, so nesting stays correct.
        if (writer != null) {
          sink.writeContent(writer);
        }
        sink.clear();
      }

      if (!reporter.reportNext()) {
        break;
      }
    }
  }

  /** writes a single model item */
  private void writeItem(int itemId, XmlSink sink, MappingInfoCollector mapping) {
    for (int column : model.getColumnOrder()) {
      if (!model.isColumnVisible(column)) {
        continue;
      }

      ProviderEntry entry = model.getEntryForItem(itemId, column);
      if (entry != null) {
        entryExporters[column].exportEntry(entry, sink, mapping);
      }
    }
  }
}
