/*
 * Writes a GC event id as one empty "gc-event" element identified by two numbers taken from the
 * entry's GcEventId, its GC number and its event index.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;

/**
 * {@link EntryExporter} implementation for {@link com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId}.
 */
public class NormalGcEventIdExporter implements EntryExporter, XMLElementConstants
{

    public NormalGcEventIdExporter()
    {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping)
    {
        // Throws ClassCastException if the entry is not a NormalGcEventId.
        GcEventId eventId = ((NormalGcEventId) entry).getId();
        // Both numbers are converted to decimal strings here, e.g. GC number 17 and index 3 give
        // gc-number="17" and event-index="3".
        sink.emptyElement("gc-event",
                           sink.newAttribute("gc-number", Long.toString(eventId.getGcNumber())),
                           sink.newAttribute("event-index", Integer.toString(eventId.getIndex())));
    }
}
