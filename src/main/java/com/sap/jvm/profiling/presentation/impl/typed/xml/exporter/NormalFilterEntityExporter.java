/*
 * Writes a filter entity entry as an empty "filter-entity" element named after its filter. The
 * name comes from a helper that handles both forms of the entry: the persisted form holds the name
 * directly, and the live form reaches it through its entity's MethodFilter. In either form a
 * missing name becomes "[none]".
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Exports filter entities as &lt;filter-entity> elements.
 */
public class NormalFilterEntityExporter implements EntryExporter, XMLElementConstants {

    public NormalFilterEntityExporter() {
    }
    
    
    /**
     * Provides access to the filter name
     *
     * @param entry a provider entry
     * @return the filter name or "[none]" if there is none
     */
    private String getFilterName(ProviderEntry entry) {
        String filterName = null;
        
        // Persisted entries already hold the name, so no filter object lookup is needed.
        if (entry instanceof NormalFilterEntityPers) {
            NormalFilterEntityPers f = (NormalFilterEntityPers)entry;
            filterName = f.getFilterName();
            
        } else {
            // Any entry that is not persisted must be a NormalFilterEntity, or this cast throws
            // ClassCastException.
            NormalFilterEntity f = (NormalFilterEntity)entry;
            MethodFilter filter = f.getEntity().getFilter();
            // An entity without a filter leaves the name null, which is replaced by the
            // placeholder below.
            if (filter != null) {
                filterName = filter.getName();
            }
        }
        
        // Covers both a missing filter and a persisted entry with no stored name, so the attribute
        // is never written as null.
        if (filterName == null) {
            filterName = "[none]";
        }
        
        return filterName;
    }


    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        sink.emptyElement("filter-entity", 
            sink.newAttribute("name", getFilterName(entry)) 
        );

    }

}
