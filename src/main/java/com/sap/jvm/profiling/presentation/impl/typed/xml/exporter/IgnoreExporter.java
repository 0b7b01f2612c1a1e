package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for objects to be ignored.
 *
 */
public class IgnoreExporter implements EntryExporter {

    public IgnoreExporter() {
    }

    /**
     * Writes nothing to the sink and registers nothing with the mapping collector, so the entry
     * leaves no trace in the output.
     */
    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // nothing to do, the entry is left out of the exported XML
    }
}
