/*
 * Holds a statistic of I/O operations keyed by file name. The entries are restricted to those that
 * pass a file filter named in the last element of the resource name. It is either read from a
 * ResourceReader or built by create. create first obtains the filter resource, then iterates a
 * filtered variant of the source name, and lets the private Creator collect self values, per-file
 * totals and overall sums. The result keeps the unfiltered name it was asked for, while the data
 * comes from the filtered source. write stores the statistic back.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation of {@code CalledOpenFileStatistic} and
 * {@code CallingOpenFileStatistic}
 */
public final class CalledCallingOpenFileStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, IOOperations> implements CalledOpenFileStatistic, CallingOpenFileStatistic {

    /**
     * Key column holds file names, with two IOOperations value columns and their serializer.
     */
    protected CalledCallingOpenFileStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
    }

    public CalledCallingOpenFileStatisticImpl(final ResourceReader reader,  ResourceName name, ProgressReporter reporter)
            throws IOException {
        // The columns must exist before read, hence this(name) first.
        this(name);
        read(reader, I18n.___2("Reading the file statistic ... (<%> %)"), reporter);
    }

    /**
     * The last name element must be a CreateCalledOpenFileStatistic or a
     * CreateCallingOpenFileStatistic. Anything else fails on the cast with a ClassCastException.
     */
    public static CalledCallingOpenFileStatisticImpl create(final ResourceName name, ProgressReporter reporter) throws IOException {
        ResourceName filterName = null;
        ResourceNameElement createElement = name.getLastElement();
        if (createElement instanceof Elements.CreateCalledOpenFileStatistic) {
            // Both branches only differ in the element type; each yields the name of the filter
            // resource.
            filterName = ((Elements.CreateCalledOpenFileStatistic) createElement).getName();
        } else {
            filterName = ((Elements.CreateCallingOpenFileStatistic) createElement).getName();
        }
        // The filter resource is obtained through its resource manager before the filtered source
        // refers to it. The returned value is not used here.
        filterName.getResourceManager().get(filterName, reporter);
        // The create element is dropped and replaced by a filter element. Example: source X with
        // last element CreateCalledOpenFileStatistic(F) is iterated as X followed by
        // FilterByFileFilterResource(F).
        ResourceName filteredSource = name.stripLastElement().addElement(new FilterByFileFilterResource(filterName));
        IOValueIterator it = new IOValueIterator(filteredSource, reporter, I18n.___2("Creating the file statistic ... (<%> %)"));
        // The statistic is named after the original request, not the filtered source.
        CalledCallingOpenFileStatisticImpl result = new CalledCallingOpenFileStatisticImpl(name);
        new Creator().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the inherited layout with the writing progress message.
        write(writer, I18n.___2("Writing the file statistic ... (<%> %)"), reporter);
    }

    /**
     * Statistic creator for open file statistic.
     */
    private static class Creator extends SelfAndTotalStatisticCreator<UTF8String, IOOperations> {
        @Override
        protected SelfAndTotalValueStatisticCollector<UTF8String, IOOperations> getCollector(
                ValueIterator<IOOperations> rawIt) throws IOException {
            // The cast relies on create passing an IOValueIterator; any other ValueIterator causes
            // a ClassCastException.
            IOValueIterator it = (IOValueIterator) rawIt;

            // Starting values are IOOperations.EMPTY, so no matching entries give an empty
            // statistic.
            SelfAndTotalValueStatisticCollector<UTF8String, IOOperations> collector = new SelfAndTotalValueStatisticCollector<UTF8String, IOOperations>(
                    IOOperations.EMPTY);
            while (it.next()) {
                UTF8String filename = it.getFilename();
                IOOperations value = it.getValue();
                // Every entry counts toward its file's total and the overall sum.
                collector.addTotal(it.getFilename(), value);
                collector.add(value);
                // Only self-root entries also add to the file's self value. For example, the same
                // file seen once as self root and once not gets both in addTotal but one in
                // addSelf.
                if (it.hasSelfRoot()) {
                    collector.addSelf(filename, value);
                }
            }
            return collector;
        }
    }
}
