/*
 * Holds a flat statistic of heap and stack allocation values keyed by method. It can be read from
 * a resource or built from the session's allocation data by create. The protected constructor sets
 * up the base class with a method column bound to the resource's session, two bytes-and-objects
 * value columns and a value serializer. Both other entry points go through it before they fill the
 * instance. write adds a progress message and forwards to the inherited write.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Contains memory usage statistic for the methods the threads are currently running.
 * 
 */
public final class CalledMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, BytesAndObjects>
    implements
        CalledMethodStatistic {
    
    /**
     * Sets up only the resource name, the columns and the serializer.
     */
    protected CalledMethodStatisticImpl(ResourceName resourceName) {
        // Two distinct bytes-and-objects column instances are passed, one for each value column
        // the base class takes. The method column needs the session taken from the resource name.
        super(resourceName, new MethodColumn(resourceName.getSession()), new BytesAndObjectsColumnImpl(),
            new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
    }
    
    /**
     * Construction:
     * Reads the statistic from disk.
     */
    public CalledMethodStatisticImpl(ResourceReader resourceReader, ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        this(resourceName);
        // The statistic base class takes the message before the progress reporter, unlike the tree
        // classes. The columns and serializer must already be set by the chained constructor.
        read(resourceReader, I18n.___2("Reading the method statistic ... (<%> %)"), progressReporter);
    }
    
    /**
     * Construction:
     * Creates the statistic from the data of the session.
     */
    public static CalledMethodStatisticImpl create(ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        // Obtains the allocation iterators for this resource, with progress shown under the
        // creation message; false is passed through as given.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(resourceName,
            progressReporter, I18n.___2("Creating the method statistic ... (<%> %)"), false);

        // A new, empty statistic that the creator fills in place.
        CalledMethodStatisticImpl statistic = new CalledMethodStatisticImpl(resourceName);
        CalledMethodStatisticCreator<BytesAndObjects> creator = new CalledMethodStatisticCreator<BytesAndObjects>();

        // Unlike the tree creators, fillInStatistic takes no pruner, so every method the iterators
        // yield can receive a row.
        creator.fillInStatistic(statistic, allocationValueIterators);

        return statistic;
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter writeProgressReporter) throws IOException {
        // Calls the inherited three-argument write, so there is no recursion into this
        // two-argument override.
        write(resourceWriter, I18n.___2("Writing the method statistic ... (<%> %)"), writeProgressReporter);
    }
}
