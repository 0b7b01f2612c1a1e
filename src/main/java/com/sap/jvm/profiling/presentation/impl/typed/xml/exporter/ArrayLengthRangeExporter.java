/*
 * Writes one array-length range entry to the XML sink as a single empty element carrying both
 * bounds of the range; the mapping collector passed in is not used.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link ArrayLengthRange}</code>.
 *
 */
public class ArrayLengthRangeExporter implements EntryExporter, XMLElementConstants {

    public ArrayLengthRangeExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast assumes only ArrayLengthRange entries are routed here; any other ProviderEntry
        // throws ClassCastException.
        ArrayLengthRange range = (ArrayLengthRange)entry;
        // Produces an array-length-range element whose from and to attributes hold the range's two
        // values as given to newAttribute.
        sink.emptyElement("array-length-range", 
            sink.newAttribute("from", range.getFrom()), 
            sink.newAttribute("to", range.getTo())
        );
    }

}
