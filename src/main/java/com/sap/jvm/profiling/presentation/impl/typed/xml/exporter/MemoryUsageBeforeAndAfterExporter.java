/*
 * Writes a memory usage entry as one empty "memory-usage" element carrying the before and after
 * figures as two attributes; the mapping collector is unused.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link MemoryUsageBeforeAndAfter}</code>.
 *
 */
public class MemoryUsageBeforeAndAfterExporter implements EntryExporter, XMLElementConstants {

    public MemoryUsageBeforeAndAfterExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // Throws ClassCastException for any entry that is not a MemoryUsageBeforeAndAfter.
        MemoryUsageBeforeAndAfter qEntry = (MemoryUsageBeforeAndAfter)entry;

        // Both values go to newAttribute unchanged, so their text form is decided by the sink's
        // overload for that value type.
        sink.emptyElement("memory-usage", 
            sink.newAttribute("before", qEntry.getBefore()), 
            sink.newAttribute("after", qEntry.getAfter()) 
        );
    }

}
