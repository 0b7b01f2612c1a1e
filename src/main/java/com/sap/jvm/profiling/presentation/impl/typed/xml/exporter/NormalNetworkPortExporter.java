/*
 * Writes a NormalNetworkPort entry as an empty network-port element whose value attribute holds
 * the port number as text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalNetworkPort}.
 */
public class NormalNetworkPortExporter implements EntryExporter, XMLElementConstants {

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Integer.toString gives the decimal form of the int port. For example, port 8080 is
        // written as value="8080".
        sink.emptyElement("network-port", 
                sink.newAttribute("value", Integer.toString(((NormalNetworkPort) entry).getPort())));
    }
}
