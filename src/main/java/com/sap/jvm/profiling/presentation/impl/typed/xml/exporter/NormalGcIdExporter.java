/*
 * Writes a GC id entry as one empty "gc-number" element whose value is the id as a decimal string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for {@link NormalGcId}.
 *
 */
public class NormalGcIdExporter implements EntryExporter, XMLElementConstants {

    public NormalGcIdExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Long.toString turns the id into text before it reaches the sink, e.g. 1234 becomes
        // "1234"; an entry that is not a NormalGcId throws ClassCastException at the cast.
        sink.emptyElement("gc-number", 
            sink.newAttribute("value", Long.toString(((NormalGcId)entry).getId())) 
        );
    }

}
