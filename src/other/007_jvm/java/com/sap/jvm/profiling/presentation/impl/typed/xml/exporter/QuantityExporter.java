/*
 * Writes a Quantity entry as one empty element with a single attribute holding its quantity value.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

/**
 * An exporter for the quantity type.
 *
 */
public class QuantityExporter implements EntryExporter, XMLElementConstants {
	/**
	 * Exports the data to "value"
	 */
	@Override
	public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
		// The cast fails with ClassCastException if the entry is not a Quantity; the mapping
		// collector is not used.
		Quantity qEntry = (Quantity)entry;
		sink.emptyElement("quantity", sink.newAttribute("value", qEntry.getQuantity()));
	}
	
	/**
	 * Exports data to a specific element/attribute.
	 */
	public void exportEntry(ProviderEntry entry, XmlSink sink,  String elementName, String attributeName) {
		// Lets callers such as the difference exporter choose the names: for example, 'old' and
		// 'value' produce an 'old' element with a 'value' attribute instead of 'quantity'/'value'.
		Quantity qEntry = (Quantity)entry;
		sink.emptyElement(elementName, sink.newAttribute(attributeName, qEntry.getQuantity()));
	}
}
