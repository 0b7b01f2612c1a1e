/*
 * Writes a normal array length entry as one empty "array-length" element whose value attribute
 * holds the length.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation exporting {@link NormalArrayLength} as an {@code array-length} XML element.
 *
 */
public class NormalArrayLengthExporter implements EntryExporter, XMLElementConstants {

    /**
     * Creates an instance of this class.
     */
    public NormalArrayLengthExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException for other entry types; the Integer length is passed as it is
        // to the sink's attribute builder.
        Integer lenghtInteger = ((NormalArrayLength) entry).getLength();
        sink.emptyElement("array-length",
                          sink.newAttribute("value", lenghtInteger));
    }
}
