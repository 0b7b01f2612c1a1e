/*
 * Writes a file name entry as one empty "file" element whose name attribute is the entry's display
 * file name; nothing is added to the mapping collector.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for {@link NormalFileName}.
 *
 */
public class NormalFileNameExporter implements EntryExporter, XMLElementConstants {

    public NormalFileNameExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException if the entry is not a NormalFileName.
        sink.emptyElement("file", 
            sink.newAttribute("name", ((NormalFileName)entry).getDisplayFileName()) 
        );
    }
}
