/*
 * Writes a NormalSocketId entry as an empty socket element that carries the entry's id as its id
 * attribute.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalSocketId}.
 */
public class NormalSocketIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // A non-NormalSocketId entry fails at the cast. The mapping collector is ignored.
        sink.emptyElement("socket", 
                          sink.newAttribute("id", ((NormalSocketId) entry).getId()));

    }
}
