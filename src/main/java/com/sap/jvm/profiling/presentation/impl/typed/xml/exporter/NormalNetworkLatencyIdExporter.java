/*
 * Exports a NormalNetworkLatencyId entry as an empty network-latency element that carries the
 * entry's id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalNetworkLatencyId}.
 */
public class NormalNetworkLatencyIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // A ClassCastException is thrown here if the entry is of another type, before the sink is
        // written.
        NormalNetworkLatencyId latency = (NormalNetworkLatencyId) entry;

        // Only the id is written. The mapping collector is left unchanged.
        sink.emptyElement("network-latency", sink.newAttribute("id", latency.getId()));
    }
}
