/*
 * Writes a NormalThreadId entry as an empty thread element with the entry's id in its id
 * attribute.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalThreadId}.
 */
public class NormalThreadIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The mapping collector is unused. A wrong entry type fails at the cast.
        sink.emptyElement("thread", sink.newAttribute("id", ((NormalThreadId) entry).getId()));

    }
}
