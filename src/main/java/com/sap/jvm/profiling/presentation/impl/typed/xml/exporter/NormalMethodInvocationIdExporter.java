/*
 * Writes a method invocation id entry as one empty "method-invocation" element holding the id; the
 * mapping collector is not used.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link NormalMethodInvocationId}</code>.
 *
 */
public class NormalMethodInvocationIdExporter implements EntryExporter, XMLElementConstants {

    public NormalMethodInvocationIdExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException for any entry that is not a NormalMethodInvocationId.
        NormalMethodInvocationId invocation = (NormalMethodInvocationId)entry;
        // The id is passed unconverted, so its text form is decided by the sink's newAttribute
        // overload.
        sink.emptyElement("method-invocation", 
            sink.newAttribute("id", invocation.getId()) 
        );
    }

}
