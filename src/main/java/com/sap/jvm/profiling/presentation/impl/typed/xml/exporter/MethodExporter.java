/*
 * Exports method entries in one of two forms. A persisted NormalMethodPers becomes a "method-name"
 * element whose text is the full method name. Every other entry is resolved to a MethodObject,
 * registered with the mapping collector and written as an empty "method" element that refers to
 * the method by its index. For called and calling methods the line number from their
 * MethodLocation is added as an attribute when it is not zero.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link ProviderEntry}</code>s
 * that imply a method to be exported.
 *
 */
public class MethodExporter implements EntryExporter, XMLElementConstants {

    public MethodExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Persisted entries carry only a name, so they take the path that needs no mapping
        // collector.
        if (entry instanceof NormalMethodPers) {
            exportImpl((NormalMethodPers)entry, sink);
        }
        else {
            exportImpl(entry, sink, mapping);
        }
    }

    private void exportImpl(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        MethodObject method = null;
        // Zero stands for no line; NormalMethod entries leave it at zero, so their element has no
        // line attribute.
        int line = 0;

        if (entry instanceof CalledMethod) {
            MethodLocation methodLoc = ((CalledMethod)entry).getLocation();
            method = methodLoc.getMethod();
            line = methodLoc.getLineNumber();
        }
        else if (entry instanceof CallingMethod) {
            MethodLocation methodLoc = ((CallingMethod)entry).getLocation();
            method = methodLoc.getMethod();
            line = methodLoc.getLineNumber();
        }
        else if (entry instanceof NormalMethod) {
            method = ((NormalMethod)entry).getMethod();
        }
        // The entry has to be a CalledMethod, CallingMethod or NormalMethod; this is only checked
        // when assertions are enabled.
        assert (method != null);

        // The method is registered with the collector before the element that refers to it by
        // index is written.
        mapping.addMappingInfo(method);
        if (line != 0) {
            sink.emptyElement("method", 
                sink.newAttribute("id", method.getIndex()), 
                sink.newAttribute("line", line) 
            );
        }
        else {
            sink.emptyElement("method", 
                sink.newAttribute("id", method.getIndex()) 
            );
        }
    }

    private void exportImpl(NormalMethodPers entry, XmlSink sink) {
        sink.inlineElement("method-name", entry.getFullName());
    }

}
