/*
 * Writes a NormalNetworkEndpointType entry as an empty network-endpoint-type element. Its value
 * attribute is a lowercase label chosen from the entry's NetworkConnectionSideType.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;

/**
 * XML exporter for {@link NormalNetworkEndpointType}.
 */
public class NormalNetworkEndpointTypeExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The chained conditional maps SERVER to server and CLIENT to client. Every other result,
        // including null, falls through to unconnected. getSideType may be called twice, so both
        // calls are expected to return the same value.
        sink.emptyElement("network-endpoint-type", sink.newAttribute("value",
                            ((NormalNetworkEndpointType)entry).getSideType()
                                    == NetworkConnectionSideType.SERVER ? "server"
                            : ((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.CLIENT ? "client"
                            : "unconnected"));
    }

}
