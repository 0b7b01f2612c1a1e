/*
 * Exports a NormalReentrantLockId entry as an empty reentrant-lock element whose id attribute
 * holds the entry's id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalReentrantLockId}.
 */
public class NormalReentrantLockIdExporter implements EntryExporter, XMLElementConstants {
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast requires a NormalReentrantLockId. Nothing is added to the mapping collector.
        sink.emptyElement("reentrant-lock", 
                          sink.newAttribute("id", ((NormalReentrantLockId) entry).getId()));

    }
}
