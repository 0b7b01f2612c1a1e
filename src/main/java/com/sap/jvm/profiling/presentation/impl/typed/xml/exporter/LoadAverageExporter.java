/*
 * Exports a load average entry as a "load" element that wraps one empty "data" child for each
 * sample in the entry's array of load values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link LoadAverage}</code>.
 *
 */
public class LoadAverageExporter implements EntryExporter, XMLElementConstants {

    public LoadAverageExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException if the entry is not a LoadAverage.
        double[] loadData = ((LoadAverage)entry).getLoadData();
        sink.beginElement("load");
        // Each sample keeps its array position as index, e.g. {0.5, 1.2, 0.9} yields three data
        // elements with index 0, 1, 2 and those values in that order; an empty array gives a load
        // element with no children.
        for (int i = 0; i < loadData.length; i++) {
            sink.emptyElement("data", 
                sink.newAttribute("index", i), 
                sink.newAttribute("value", loadData[i]) 
            );
        }

        // The closing name must match the "load" opened above so the element nesting stays
        // balanced.
        sink.endElement("load");
    }
}
