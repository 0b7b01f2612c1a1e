/*
 * Writes one Difference entry as a 'difference' element holding three parts in a fixed order: the
 * diff itself, then the old value, then the new value. For each part an exporter is looked up by
 * the runtime class of that value. A QuantityExporter writes a flat element named for the part,
 * with a 'value' attribute. Any other exporter writes its output nested inside a wrapper element
 * with that name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTypedEntryExporters;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * An exporter for the difference type.
 *
 */
public class DifferenceExporter implements EntryExporter, XMLElementConstants {
	@Override
	public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
		Difference diff = (Difference)entry;
		ProviderEntry oldEntry = diff.getOldValue();
		ProviderEntry newEntry = diff.getNewValue();
		sink.beginElement("difference");
		
		// The diff part is looked up by the class of the Difference entry itself, with a second
		// argument of false, unlike the old and new parts.
		EntryExporter exporter = XmlTypedEntryExporters.getExporter(entry.getClass(), false);
		if (exporter instanceof QuantityExporter) {
			// 'value' is for diff
			((QuantityExporter)exporter).exportEntry(entry, sink, "diff", "value");
		} else {
			sink.beginElement("diff");
			exporter.exportEntry(entry, sink, mapping);
			sink.endElement("diff");
		}
		
		exporter = XmlTypedEntryExporters.getExporter(oldEntry.getClass());
		if (exporter instanceof QuantityExporter) {
			// value is for old
			((QuantityExporter)exporter).exportEntry(oldEntry, sink, "old", "value");
		} else {
			sink.beginElement("old");
			exporter.exportEntry(oldEntry, sink, mapping);
			sink.endElement("old");
		}
		
		// the last is for new
		exporter = XmlTypedEntryExporters.getExporter(newEntry.getClass());
		if (exporter instanceof QuantityExporter) {
			((QuantityExporter)exporter).exportEntry(newEntry, sink, "new", "value");
		} else {
			sink.beginElement("new");
			exporter.exportEntry(newEntry, sink, mapping);
			sink.endElement("new");
		}
		
		sink.endElement("difference");
	}
}
