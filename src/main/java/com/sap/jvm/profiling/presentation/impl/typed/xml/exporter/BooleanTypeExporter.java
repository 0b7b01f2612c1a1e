/*
 * Writes a boolean entry as one empty "boolean" XML element holding the enum constant name of its
 * type and its value; the mapping collector is ignored.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for {@link BooleanType}.
 *
 */
public class BooleanTypeExporter implements EntryExporter, XMLElementConstants {

    public BooleanTypeExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException if a non-BooleanType entry is passed in.
        BooleanType bt = (BooleanType)entry;
        // The type attribute uses name(), so the text is the declared constant name; the value is
        // always the string "true" or "false".
        sink.emptyElement("boolean", 
            sink.newAttribute("type", bt.getType().name()), 
            sink.newAttribute("value", Boolean.toString(bt.getValue())) 
        );
    }
}
