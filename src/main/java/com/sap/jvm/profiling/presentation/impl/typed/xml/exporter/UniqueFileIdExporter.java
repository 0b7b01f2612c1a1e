/*
 * Exports a NormalFileId entry as an empty unique-file-id element whose id attribute holds the
 * entry's id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalFileId}.
 */
public class UniqueFileIdExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast requires a NormalFileId. Nothing is registered with the mapping collector.
        sink.emptyElement("unique-file-id", sink.newAttribute("id", ((NormalFileId) entry).getId()));
    }
}
