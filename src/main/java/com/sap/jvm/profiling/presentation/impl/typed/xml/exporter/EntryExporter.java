package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Writes one table or tree entry of a typed report to the XML sink.
 */
public interface EntryExporter {

    /**
     * Writes the entry as XML. Mapping information for ids met in the entry goes to the collector.
     */
    void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping);
}
