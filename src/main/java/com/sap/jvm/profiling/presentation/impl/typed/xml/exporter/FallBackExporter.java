/*
 * Exports any ProviderEntry handed to it as an "unknown-entry" element, so the output still shows
 * which kind of entry it was and how it prints.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} fallback implementation for all {@link ProviderEntry}.
 *
 */
public class FallBackExporter implements EntryExporter, XMLElementConstants {

    public FallBackExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The name is the runtime class's simple name, and tostring is whatever that entry class's
        // toString() returns.
        sink.emptyElement("unknown-entry", 
            sink.newAttribute("name", entry.getClass().getSimpleName()),
            sink.newAttribute("tostring", entry.toString()) 
        );
    }

}
