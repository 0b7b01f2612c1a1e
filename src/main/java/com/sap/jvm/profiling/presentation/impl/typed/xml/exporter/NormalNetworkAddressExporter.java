/*
 * Writes a NormalNetworkAddress entry as one empty network-address element. Its value attribute is
 * the entry's address, and no mapping information is recorded.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalNetworkAddress}.
 */
public class NormalNetworkAddressExporter implements EntryExporter, XMLElementConstants {
    
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast requires a NormalNetworkAddress. The address is handed to newAttribute as
        // returned, with no formatting here.
        sink.emptyElement("network-address", 
                sink.newAttribute("value", ((NormalNetworkAddress) entry).getAddress()));
    }

}
