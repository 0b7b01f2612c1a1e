/*
 * Writes a class loader entry as an empty 'class-loader' element that carries only the loader's
 * index as its id, and records the loader in the mapping collector.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * An exporter for the normal class loader type.
 *
 */
public class NormalClassLoaderExporter implements EntryExporter, XMLElementConstants {
	public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
		ClassLoaderObject loaderObj = ((NormalClassLoader)entry).getClassLoader();
		// Registering the loader here lets the mappings section, which is written ahead of the
		// rows, resolve the id.
		mapping.addMappingInfo(loaderObj);
		sink.emptyElement("class-loader", sink.newAttribute("id", loaderObj.getIndex()));
	}
}
