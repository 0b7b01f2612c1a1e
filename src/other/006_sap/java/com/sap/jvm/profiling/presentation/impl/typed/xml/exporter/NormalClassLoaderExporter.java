/*
 * Exports a class loader entry in one of two forms. A live NormalClassLoader registers its
 * ClassLoaderObject with the mapping collector and is written as an empty "class-loader" element
 * with the loader's index as id. Any other entry is treated as persisted and written as the same
 * element with a name attribute holding its display name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoaderPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * {@link EntryExporter} implementation for class loader entries.
 *
 */
public class NormalClassLoaderExporter implements EntryExporter, XMLElementConstants {

    public NormalClassLoaderExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        if (entry instanceof NormalClassLoader) {
            ClassLoaderObject loaderObj = ((NormalClassLoader)entry).getClassLoader();

            // The loader is registered before the element that refers to it by index is written.
            mapping.addMappingInfo(loaderObj);
            sink.emptyElement("class-loader", 
                sink.newAttribute("id", loaderObj.getIndex()) 
            );
        }
        else {
            // Every entry that is not a NormalClassLoader must be a NormalClassLoaderPers, or this
            // cast throws ClassCastException.
            NormalClassLoaderPers loader = (NormalClassLoaderPers)entry;
            sink.emptyElement("class-loader", 
                sink.newAttribute("name", loader.getDisplayName()) 
            );
        }
    }
}
