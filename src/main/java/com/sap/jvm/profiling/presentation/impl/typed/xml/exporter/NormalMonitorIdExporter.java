/*
 * Writes a NormalMonitorId entry to the XML sink as a single empty object-monitor element whose id
 * attribute holds the entry's id. The mapping collector is not touched.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalMonitorId}.
 */
public class NormalMonitorIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast assumes callers pass only NormalMonitorId entries. Any other ProviderEntry
        // fails with a ClassCastException before anything is written.
        sink.emptyElement("object-monitor", 
                          sink.newAttribute("id", ((NormalMonitorId) entry).getId()));

    }
}
