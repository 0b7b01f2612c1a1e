/*
 * Exports a NormalThreadName entry as an empty thread element whose name attribute holds the
 * thread's display name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalThreadName}.
 */
public class NormalThreadNameExporter implements EntryExporter, XMLElementConstants {

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // This uses the same thread element name as NormalThreadIdExporter but writes a name
        // attribute instead of id. The display form of the name is written, not a raw name.
        sink.emptyElement("thread", 
                sink.newAttribute("name", ((NormalThreadName) entry).getDisplayThreadName()));
    }
}
