/*
 * Exports a NormalParameterSpec entry as an empty parameter-spec element. Its specification
 * attribute holds the entry's specification unchanged.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalParameterSpec}.
 */
public class NormalParameterSpecExporter implements EntryExporter, XMLElementConstants {

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The entry must be a NormalParameterSpec, otherwise the cast fails. The mapping collector
        // is not used.
        sink.emptyElement("parameter-spec",
                sink.newAttribute("specification", ((NormalParameterSpec) entry).getSpecification()));
    }

}
