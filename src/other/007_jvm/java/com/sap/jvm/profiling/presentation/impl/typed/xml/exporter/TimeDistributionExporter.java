/*
 * Writes a time distribution entry as one empty 'time-distribution' element with seven attributes,
 * one for each time category of the entry's TimeDist.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

/**
 * An exporter for the time distribution type.
 *
 */
public class TimeDistributionExporter implements EntryExporter, XMLElementConstants {
	/**
	 * Any subtype of TimeDistributionEntryBase is accepted, and other entries fail the cast. The
	 * mapping collector is not touched.
	 */
	@Override
	public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
		TimeDist distribution = ((TimeDistributionEntryBase)entry).getDistribution();
		// Interpreter, compiled and inlined times are each paired with a native counterpart under
		// an 'n-' prefixed attribute, while 'other' has no native pair.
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
