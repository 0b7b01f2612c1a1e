/*
 * Writes a TimeDistributionEntryBase entry as one empty time-distribution element that has seven
 * time attributes. Each of the interpreter, compiled and inlined categories has a plain attribute
 * and an attribute with an n- prefix, and there is a separate other attribute.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;

/**
 * XML exporter for {@link TimeDistributionEntryBase}.
 */
public class TimeDistributionExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The cast requires a TimeDistributionEntryBase. The mapping collector is never used.
        TimeDistributionEntryBase distribution = (TimeDistributionEntryBase) entry;
        // Each n- attribute is filled from the matching getNative…Time getter, so interpreter and
        // n-interpreter come from getInterpreterTime and getNativeInterpreterTime. The seven
        // attributes are passed in a fixed order.
        sink.emptyElement("time-distribution", 
                          sink.newAttribute("interpreter", distribution.getInterpreterTime()),
                          sink.newAttribute("n-interpreter", distribution.getNativeInterpreterTime()),
                          sink.newAttribute("compiled", distribution.getCompiledTime()),
                          sink.newAttribute("n-compiled", distribution.getNativeCompiledTime()),
                          sink.newAttribute("inlined", distribution.getInlinedTime()),
                          sink.newAttribute("n-inlined", distribution.getNativeInlinedTime()),
                          sink.newAttribute("other", distribution.getOtherTime()));
    }

}
