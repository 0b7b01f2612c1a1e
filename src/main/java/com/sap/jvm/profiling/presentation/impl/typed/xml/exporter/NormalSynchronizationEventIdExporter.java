/*
 * Exports a NormalSynchronizationEventId entry as an empty synchronization-event element whose id
 * attribute holds the entry's id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalSynchronizationEventId}.
 */
public class NormalSynchronizationEventIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast assumes a NormalSynchronizationEventId. The mapping collector is not touched.
        sink.emptyElement("synchronization-event", 
                          sink.newAttribute("id", ((NormalSynchronizationEventId) entry).getId()));

    }
}
