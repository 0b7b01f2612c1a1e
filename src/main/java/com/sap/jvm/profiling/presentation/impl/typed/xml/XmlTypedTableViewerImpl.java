/*
 * Exports a typed table model to a UTF-8 XML file whose body holds a mappings section, then the
 * column headers and the rows. setModel must be called before writeXml: it stores the model and
 * builds one exporter per column from the model's spec. writeXml walks the headers and rows
 * through those exporters into an in-memory sink, while a collector gathers mapping information.
 * The mappings are rendered only after the rows, because the exporters fill the collector during
 * the row pass. The file is created only if the export was not cancelled.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.IgnoreExporter;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.XmlTypedModelViewer;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class XmlTypedTableViewerImpl extends XmlAbstractModelViewer implements XmlTypedModelViewer {
	private TypedTableModelImpl model;
	private EntryExporter[]     entryExporters;
	/**
	 * When true, only rows whose item the model reports as selected are exported; the choice is
	 * fixed when the viewer is constructed.
	 */
	private final boolean       selectedOnly;
	
	public XmlTypedTableViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}
	
	public void setModel(TypedTableModelImpl model) {
		this.model = model;
		this.entryExporters = createExporters(model.getSpec());
	}

	public void writeXml(File file, ProgressReporter reporter) throws IOException {
		reporter.setMessage(I18n.___2("Exporting table to XML format ..."));
		XmlSink              sink = new XmlSink();
		MappingInfoCollector mapping = new MappingInfoCollector();
		// The content has to be written first, because the exporters record into mapping while the
		// rows are written; the mapping sink is built afterwards but placed ahead of the content
		// in the file.
		writeContent(sink, mapping, reporter);
		XmlSink              mappingSink = new XmlSink();
		mappingSink.writeComment("Mapping information");
		mappingSink.beginElement("mappings");
		mapping.exportMappingInfo(mappingSink);
		mapping.clear();
		mappingSink.endElement("mappings");
		// A cancelled export leaves no file behind, because the output stream is opened only after
		// this check.
		if (reporter.isCancelled()) {
			return;
		}
		FileOutputStream     fileOut = new FileOutputStream(file);
		OutputStreamWriter   out = new OutputStreamWriter(fileOut, "UTF-8");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<body>");
		out.write(mappingSink.getOutput());
		out.write(sink.getOutput());
		out.write("</body>");
		out.flush();
		out.close();
	}
	
	private void writeContent(XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter) {
		sink.writeComment("Column headers and entry type descriptions");
		sink.beginElement("headers");
		TypedColumnSpec spec = model.getSpec();
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			// Columns whose exporter is an IgnoreExporter, or that are hidden, get no header
			// entry; writeItem skips only hidden columns.
			if ((entryExporters[column] instanceof IgnoreExporter) || !model.isColumnVisible(column))
				continue;
			model.getSpec().getColumnToolTip(column);
			sink.emptyElement("column", 
					          sink.newAttribute("tag",   spec.getColumnTag(column)),
					          sink.newAttribute("title", model.getColumnText(column)),
					          sink.newAttribute("info",  model.getColumnToolTip(column)));
		}
		sink.endElement("headers");
		sink.writeComment("The table rows");
		sink.beginElement("root");
		writeRows(sink, mapping, reporter);
		sink.endElement("root");
	}
	
	private void writeRows(XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter) {
		// ItemID besorgen
		for (int i = 0; i < model.getNrOfItems(); i++) {
			int itemId = model.getItemId(i);
			// With selectedOnly false, every item up to getNrOfItems is written as a row.
			if (model.isSelected(itemId) || !selectedOnly) {
				sink.beginElement("row");
				writeItem(itemId, sink, mapping);
				sink.endElement("row");
			}
			// Stops the row loop once reportNext returns false; the cancel check in writeXml then
			// decides whether anything is written at all.
			if (!reporter.reportNext()) break;
		}
	}
	
	private void writeItem(int itemId, XmlSink sink, MappingInfoCollector mapping) {
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if (!model.isColumnVisible(column))
				continue;
			ProviderEntry entry = model.getEntryForItem(itemId, column);
			entryExporters[column].exportEntry(entry, sink, mapping);
		}
	}
}
