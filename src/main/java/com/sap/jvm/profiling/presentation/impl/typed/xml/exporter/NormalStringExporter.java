/*
 * Writes a NormalString entry as an empty string element whose value attribute is the entry's
 * text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalString}.
 */
public class NormalStringExporter implements EntryExporter, XMLElementConstants {

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The string is passed to newAttribute as returned by getString. The mapping collector is
        // unused.
        sink.emptyElement("string", sink.newAttribute("value", ((NormalString) entry).getString()));
    }

}
