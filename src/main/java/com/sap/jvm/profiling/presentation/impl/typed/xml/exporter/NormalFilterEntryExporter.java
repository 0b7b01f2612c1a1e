/*
 * Exports a filter store entry as an empty "filter-entry" element with its name and a type of
 * "directory", "classFilter" or "methodFilter". Persisted entries and live entries are read by two
 * overloads of exportImpl that apply the same rules: the live one asks its
 * ProfilingFilterStoreEntry, the persisted one asks the entry itself. An absent store entry or a
 * null name yields a single name attribute of "[none]" and no type.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;

/**
 * {@link EntryExporter} implementation for {@link NormalFilterEntry}.
 *
 */
public class NormalFilterEntryExporter implements EntryExporter, XMLElementConstants {

    public NormalFilterEntryExporter() {
    }

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The persisted type is tested first; every other entry is cast to NormalFilterEntry and
        // throws ClassCastException if it is not one.
        if (entry instanceof NormalFilterEntryPers) {
            exportImpl((NormalFilterEntryPers)entry, sink);
        }
        else {
            exportImpl((NormalFilterEntry)entry, sink);
        }
    }

    private void exportImpl(NormalFilterEntry filterEntry, XmlSink sink) {
        ProfilingFilterStoreEntry entry = filterEntry.getEntry();
        // Without a store entry, the placeholder is written and the method returns early, so no
        // type attribute is emitted.
        if (entry == null) {
            sink.emptyElement("filter-entry", 
                sink.newAttribute("name", "[none]") 
            );
            return;
        }
        String name = entry.getName();
        // Every branch below overwrites this starting value.
        String type = "";
        // Order decides precedence: an entry that reports both directory and class filter is
        // exported as "directory", and one that is neither falls through to "methodFilter".
        if (entry.isDirectory()) {
            type = "directory";
        }
        else if (entry.isClassFilter()) {
            type = "classFilter";
        }
        else {
            type = "methodFilter";
        }
        sink.emptyElement("filter-entry", 
            sink.newAttribute("name", name), 
            sink.newAttribute("type", type) 
              );
    }
   
    private void exportImpl(NormalFilterEntryPers entry, XmlSink sink) {
            String name = entry.getEntryName();
            // A null name is the persisted counterpart of a missing store entry and gives the same
            // placeholder element.
            if (name == null) {
                sink.emptyElement("filter-entry",
                                  sink.newAttribute("name", "[none]"));
                return;
            }
            String type = "";
            // Same precedence as the live overload; the two have to stay in step so both forms
            // export the same way.
            if (entry.isDirectory()) {
                type = "directory";
            }
            else if (entry.isClassFilter()) {
                type = "classFilter";
            }
            else {
                type = "methodFilter";
            }
            sink.emptyElement("filter-entry",
                              sink.newAttribute("name", name),
                              sink.newAttribute("type", type));
    }
}
