/*
 * Exports package entries in two forms. A NormalPackage becomes a package element holding the
 * package's toString text, and a NormalPackagePart becomes a package-part element holding its part
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Unlike the other exporters, this one handles two entry types and checks the type at runtime
 * rather than casting unconditionally.
 */
public class PackageExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The instanceof checks guard the casts, so an entry of any other type produces no output
        // and raises no exception.
        if(entry instanceof NormalPackage){
            sink.emptyElement("package", 
                              sink.newAttribute("name", ((NormalPackage)entry).getPackage().toString()));

        }else if(entry instanceof NormalPackagePart){
            // For a package part, the name comes from getPartPackageName rather than from
            // toString.
            sink.emptyElement("package-part", 
                              sink.newAttribute("name", ((NormalPackagePart)entry).getPartPackageName()));
        }
    }

}
