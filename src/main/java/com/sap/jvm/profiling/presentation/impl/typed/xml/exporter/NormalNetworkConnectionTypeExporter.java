/*
 * Turns a NormalNetworkConnectionType entry into an empty network-connection-type element whose
 * value attribute names the socket protocol.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalNetworkConnectionType}.
 */
public class NormalNetworkConnectionTypeExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The boolean picks the label. isStreamSocket true gives TCP/IP and false gives UDP/IP, so
        // every connection that is not a stream socket is reported as UDP/IP.
        sink.emptyElement("network-connection-type", sink.newAttribute("value",
                ((NormalNetworkConnectionType) entry).isStreamSocket() ? "TCP/IP" : "UDP/IP"));
    }

}
