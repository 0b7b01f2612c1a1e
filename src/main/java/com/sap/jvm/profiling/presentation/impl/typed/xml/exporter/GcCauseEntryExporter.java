/*
 * Writes a GC cause entry as one empty "gc-cause" element whose value is the cause's enum constant
 * name; no mapping information is recorded.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for {@link GcCauseEntry}.
 *
 */
public class GcCauseEntryExporter implements EntryExporter, XMLElementConstants {

    public GcCauseEntryExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException for entries of any other type.
        GcCauseEntry gcCauseEntry = (GcCauseEntry)entry;
        // name() gives the declared enum constant, so renaming a constant changes the exported XML
        // text.
        sink.emptyElement("gc-cause", 
            sink.newAttribute("value", gcCauseEntry.getCause().name())
        );
    }
}
