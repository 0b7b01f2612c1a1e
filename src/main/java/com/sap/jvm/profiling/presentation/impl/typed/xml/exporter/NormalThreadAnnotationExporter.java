/*
 * Writes a NormalThreadAnnotation entry as an empty annotation element whose value attribute holds
 * the annotation value.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for{@link NormalThreadAnnotation}.
 */
public class NormalThreadAnnotationExporter implements EntryExporter, XMLElementConstants {

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast requires a NormalThreadAnnotation. No mapping information is recorded.
        sink.emptyElement("annotation", sink.newAttribute("value", ((NormalThreadAnnotation) entry).getValue()));

    }

}
