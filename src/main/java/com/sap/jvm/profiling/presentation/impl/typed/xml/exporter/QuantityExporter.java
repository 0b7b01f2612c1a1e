/*
 * Writes quantity entries as empty elements. Entries that are BaseQuantity instances flagged as
 * differences are handed to a shared DifferenceExporter. All other entries are written as a
 * quantity element with their numeric value. A second overload lets callers choose the element and
 * attribute names, and it writes diff values inline instead of delegating.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

/**
 * XML exporter for {@link BaseQuantity}.
 */
public class QuantityExporter implements EntryExporter, XMLElementConstants {

    /**
     * A single static DifferenceExporter is shared by every QuantityExporter instance and receives
     * all diff entries.
     */
    private static final DifferenceExporter diffExporter = new DifferenceExporter();

    /**
     * {@inheritDoc}
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        // The instanceof test comes before the cast, so isDiff is only called on a BaseQuantity.
        if ((entry instanceof BaseQuantity<?>) && ((BaseQuantity<?>) entry).isDiff()) {
            // The same sink and mapping collector are passed on, so the difference output lands in
            // the same document.
            diffExporter.exportEntry((BaseQuantity<?>) entry, sink, mapping);
        } else {
            // Any entry that reaches this point must implement Quantity, otherwise the cast
            // throws.
            Quantity qEntry = (Quantity) entry;
            if ((qEntry instanceof BaseQuantity<?>) && ((BaseQuantity<?>) qEntry).isDiff()) {
                    sink.emptyElement("quantity", 
                            sink.newAttribute("value", ((BaseQuantity<?>) qEntry).getDiffValue()));
            } else {
                // For non-diff entries, the value attribute holds getQuantity().
                sink.emptyElement("quantity", sink.newAttribute("value", qEntry.getQuantity()));
            }
        }
    }

    /**
     * Exports the quantity as an empty element with the given element and attribute names.
     */
    public void exportEntry(ProviderEntry entry, XmlSink sink, String elementName, String attributeName) {
        // This overload takes no mapping collector and never delegates. The caller supplies the
        // element and attribute names, and the entry must still be a Quantity.
        Quantity qEntry = (Quantity) entry;
        // For a diff BaseQuantity, the named attribute holds getDiffValue(). Otherwise it holds
        // getQuantity().
        if ((qEntry instanceof BaseQuantity<?>) && ((BaseQuantity<?>) qEntry).isDiff()) {
                sink.emptyElement(elementName, sink.newAttribute(attributeName, 
                                                        ((BaseQuantity<?>) qEntry).getDiffValue()));
        } else {
            sink.emptyElement(elementName, sink.newAttribute(attributeName, qEntry.getQuantity()));
        }
    }

}
