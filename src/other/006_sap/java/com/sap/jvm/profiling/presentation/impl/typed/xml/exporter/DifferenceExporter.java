/*
 * Exports a Difference entry as a "difference" element that holds its old and new values, each
 * written by the exporter looked up for that value's class. Quantity exporters are called with a
 * wrapper name so they write their own "old" or "new" element; any other exporter is wrapped in
 * matching begin and end elements here. When the difference has more than two sub-column types, a
 * "diff" part exported from the Difference entry itself comes first.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTypedEntryExporters;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementations for {@link Difference}.
 *
 */
public class DifferenceExporter implements EntryExporter, XMLElementConstants {

    public DifferenceExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        Difference diff = (Difference)entry;

        ProviderEntry oldEntry = diff.getOldValue();
        ProviderEntry newEntry = diff.getNewValue();
        
        sink.beginElement("difference");
        
        // With more than two sub-column types, e.g. three, a diff part is written before old and
        // new; with two or fewer it is left out.
        if(diff.getSubColumnTypes().length > 2){
            // The lookup here uses the two-argument form and is keyed by the class of the
            // Difference entry itself.
            EntryExporter exporter = XmlTypedEntryExporters.getExporter(entry.getClass(), false);
            if (exporter instanceof QuantityExporter) {
                ((QuantityExporter) exporter).exportEntry(entry, sink, "diff", "value");
            } else {
                sink.beginElement("diff");
                exporter.exportEntry(entry, sink, mapping);
                sink.endElement("diff");
            }
        }

        // Old and new values may be of different entry classes, so each one gets its own exporter
        // lookup.
        EntryExporter exporter = XmlTypedEntryExporters.getExporter(oldEntry.getClass());
        if (exporter instanceof QuantityExporter) {
            ((QuantityExporter)exporter).exportEntry(oldEntry, sink, "old", "value");
        }
        else {
        // Non-quantity exporters do not write a wrapper themselves, so it is opened and closed
        // around them here.
        sink.beginElement("old");
        exporter.exportEntry(oldEntry, sink, mapping);
        sink.endElement("old");
        }

        exporter = XmlTypedEntryExporters.getExporter(newEntry.getClass());
        if (exporter instanceof QuantityExporter) {
            ((QuantityExporter)exporter).exportEntry(newEntry, sink, "new", "value");
        }
        else {
        sink.beginElement("new");
        exporter.exportEntry(newEntry, sink, mapping);
        sink.endElement("new");
        }
        
        // Closes the element only after old and new are written, so both stay nested inside it.
        sink.endElement("difference");
    }

}
