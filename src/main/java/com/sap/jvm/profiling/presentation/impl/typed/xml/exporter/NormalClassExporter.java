/*
 * Exports a class entry in one of two forms. A live NormalClass registers its ClassObject with the
 * mapping collector and is written as an empty "class" element referring to the class by its
 * index. Any other entry is treated as a persisted class and written as a "class" element whose
 * text is the full class name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>{@link EntryExporter}</code> implementation for <code>{@link ProviderEntry}</code>s that imply a class to be exported.
 *
 */
public class NormalClassExporter implements EntryExporter, XMLElementConstants {

    public NormalClassExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        if (entry instanceof NormalClass) {
            ClassObject classObj = ((NormalClass)entry).getClassObject();
            // Registration comes before the element that refers to the class by index is written.
            mapping.addMappingInfo(classObj);
            sink.emptyElement("class", 
                sink.newAttribute("id", classObj.getIndex()) 
            );
        } else {
            // Every entry that is not a NormalClass is cast to NormalClassPers; any other type
            // throws ClassCastException.
            NormalClassPers normalClass = (NormalClassPers) entry;
            sink.inlineElement("class", normalClass.getFullName());
        }
    }

}
