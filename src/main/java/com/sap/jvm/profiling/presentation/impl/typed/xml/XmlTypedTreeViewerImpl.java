package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelImpl;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.IgnoreExporter;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.XmlTypedModelViewer;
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

/**
 * Exports the tree model data to XML file. 
 *
 */
public class XmlTypedTreeViewerImpl extends XmlAbstractModelViewer implements XmlTypedModelViewer {
	/**
	 * The model which will be exported to XML file.
	 */
	private TypedTreeModelImpl model;
	
	/**
	 * One exporter per model column, indexed by column number; setModel rebuilds it from the
	 * model's spec so the two always match.
	 */
	private EntryExporter [] entryExporters;
	
	private final boolean selectedOnly;
	
	public XmlTypedTreeViewerImpl(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}
	
	/**
	 * Sets the tree model to be exported.
	 * @param model The model which will be exported to XML file.
	 */
	public void setModel(TypedTreeModelImpl model) {
		// Call this before writeXml: writeXml and its helpers read both the model and the
		// exporters built here.
		this.model = model;
		this.entryExporters = createExporters(model.getSpec());
	}

	/**
	 * Export the tree model to XML file. The parent/child relationship is included in
	 * the XML data - the 'parent' attribute of 'row' in XML data represents the index of
	 * its parent row in the model. The row index is made unique in the XML data.
	 */
	public void writeXml(File file, ProgressReporter reporter) throws IOException {
		reporter.setMessage(I18n.___2("Exporting tree to XML format ..."));
		XmlSink sink = new XmlSink();
		
		// write normal content
		MappingInfoCollector mapping = new MappingInfoCollector();
		// Rows are written first so that every object they refer to is collected into the mapping
		// before the mapping section is built.
		writeContent(sink, mapping, reporter);
		
		// write mapping info to another sink
		XmlSink mappingSink = new XmlSink();
		mappingSink.writeComment("Mapping information");
		mappingSink.beginElement("mappings");
		mapping.exportMappingInfo(mappingSink);
		mapping.clear();
		mappingSink.endElement("mappings");
		
		// write the document
		if (reporter.isCancelled()) {
			return;
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		OutputStreamWriter out = new OutputStreamWriter(fileOut, "UTF-8");
		// The declared encoding must match the writer's UTF-8 charset.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<body>");
		// Mappings come before the rows in the file, although they were collected after them.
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
			// A header is written only for visible columns whose exporter is not an
			// IgnoreExporter.
			if(!(entryExporters[column] instanceof IgnoreExporter) && model.isColumnVisible(column)) {
				sink.emptyElement("column", 
						sink.newAttribute("tag", spec.getColumnTag(column)), 
						sink.newAttribute("title", model.getColumnText(column)), 
						sink.newAttribute("info", model.getColumnToolTip(column)));
			}
		}
		sink.endElement("headers");
		
		// calculate the tree items which need to be exported
		TreeUtils.prepareForExport(model, selectedOnly);
		
		// write the tree items
		sink.writeComment("The tree items");
		sink.beginElement("root");
		// Parent id 0 stands for the top level; row indexes start at 1.
		writeItems(model.getRootItems(), 0, sink, mapping, reporter);
		sink.endElement("root");
	}

	/**
	 * 
	 * @param items The tree items to export
	 * @param parentId the id of parent tree item
	 * @param sink The XmlSink object to be used to write a row
	 * @return the largest row index which has been assigned
	 */
	private int writeItems(TreeModelItemImpl [] items, int parentId, XmlSink sink, MappingInfoCollector mapping, ProgressReporter reporter) {
		// The first row gets parentId + 1. Each recursive call returns the highest index it used,
		// so indexes stay unique across the whole tree.
		int rowId = parentId;
		for(TreeModelItemImpl item : items) {
			if (reporter.isCancelled()) {
				// After a cancel, writeXml discards all output, so this return value is not used
				// for anything.
				return 0;
			}
			if ((item instanceof PlaceholderItem) || !item.isSelected()) {
				continue;
			}
			if (item instanceof MultiItem) {
				int startRow = rowId + 1;
				MultiItem multiItem = (MultiItem) item;
				boolean skipped = (item instanceof SkippedChildrenItem);
				writeMultiRow(sink, startRow, parentId, skipped, multiItem, mapping);
				// A MultiItem takes one row per node. For example, rowId 5 with 3 nodes gives rows
				// 6, 7 and 8, and rowId becomes 8.
				rowId += multiItem.getNodes().length;
			} else {
				rowId++;
				writeSingleRow(sink, rowId, parentId, item, mapping);
			}
				
			if (item.isExpanded()) {
				// Children are numbered after their parent's rows. For a MultiItem, the children's
				// parent is the row of its last node.
				rowId = writeItems(item.getSubsOrChildren(), rowId, sink, mapping, reporter);
			}
		}
		return rowId;
	}

	private void writeMultiRow(XmlSink sink, int startRow, int startParent, boolean skipped,
			MultiItem item, MappingInfoCollector mapping) {
		ProviderEntry[][] entries = new ProviderEntry[model.getNrOfColumns()][];
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if(model.isColumnVisible(column)) {
				entries[column] = model.getEntriesForMultiItem(item, column);
			}
		}
		int nrOfNodes = item.getNodes().length;
		int lastRow = startParent;
		for (int i = 0; i < nrOfNodes; i++) {
			int row = startRow + i;
			// Skipped nodes form a chain in which each node's parent is the previous row. For
			// example, startParent 4 gives rows 5, 6 and 7 with parents 4, 5 and 6. Other multi
			// nodes are all siblings under startParent.
			int parent = skipped ? lastRow : startParent;
			sink.beginElement("row", sink.newAttribute("index", row), sink.newAttribute("parent", parent));
			for (int column = 0; column < model.getNrOfColumns(); column++) {
				// Hidden columns stay null and are left out.
				if(entries[column] != null){
					entryExporters[column].exportEntry(entries[column][i], sink, mapping);
				}
			}
			sink.endElement("row");
			lastRow = row;
		}
	}

	private void writeSingleRow(XmlSink sink, int row, int parent, TreeModelItemImpl item, MappingInfoCollector mapping) {
		// Top-level rows leave out the parent attribute. Multi rows always write it, even when it
		// is 0.
		if(parent <= 0) {
			sink.beginElement("row", sink.newAttribute("index", row));
		} else {
			sink.beginElement("row", sink.newAttribute("index", row), sink.newAttribute("parent", parent));
		}
		for (int column = 0; column < model.getNrOfColumns(); column++) {
			if(model.isColumnVisible(column)) {
				// Any item that is not a MultiItem must be a NormalItem.
				ProviderEntry entry = model.getEntryForNormalItem((NormalItem)item, column);
				entryExporters[column].exportEntry(entry, sink, mapping);
			}
		}
		sink.endElement("row");
	}
}
