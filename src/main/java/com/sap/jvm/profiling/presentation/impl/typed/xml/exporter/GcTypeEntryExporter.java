/*
 * Writes a GC type entry as a single empty "gc-type" element; the value text comes from the
 * entry's own getExportText() rather than from an enum constant name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for {@link GcTypeEntry}.
 *
 */
public class GcTypeEntryExporter implements EntryExporter, XMLElementConstants {

    public GcTypeEntryExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast assumes only GcTypeEntry instances reach this exporter; others throw
        // ClassCastException.
        GcTypeEntry gcTypeEntry = (GcTypeEntry)entry;
        sink.emptyElement("gc-type", 
            sink.newAttribute("value", gcTypeEntry.getExportText())
        );
    }

}
