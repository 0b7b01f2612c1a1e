/*
 * Holds a flat statistic of heap and stack allocation values for calling methods, keyed by class.
 * It is built either by reading a resource or by create from the session's allocation data. The
 * protected constructor sets up the base class with a class column that needs the session, two
 * bytes-and-objects value columns and a serializer. Both other entry points rely on it. The
 * creator only has to add rows, and write forwards with a progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Contains allocation statistic of the calling methods by class.
 * 
 */
public final class CallingMethodStatisticByClassImpl
    extends
        SelfAndTotalValueStatisticImpl<ClassObject, BytesAndObjects>
    implements
        CallingMethodStatisticByClass {

    /**
     * Sets up only the resource name, the columns and the serializer.
     */
    protected CallingMethodStatisticByClassImpl(ResourceName resourceName) {
        // The class column is given the session from the resource name. The two value columns are
        // separate instances, and the serializer encodes the BytesAndObjects values.
        super(resourceName, new ClassColumn(resourceName.getSession()), new BytesAndObjectsColumnImpl(),
                new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
    }

    /**
     * Construction: Reads the statistic from disk.
     */
    public CallingMethodStatisticByClassImpl(ResourceReader resourceReader, ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // Chains to the protected constructor first so columns and serializer exist before read
        // runs; here the message comes before the progress reporter.
        this(resourceName);
        // Reads the stored rows, reporting progress under the reading message.
        read(resourceReader, I18n.___2("Reading the method statistic by class ... (<%> %)"), progressReporter);
    }

    /**
     * Construction:
     * Creates the statistic from the data of the session.
     */
    public static CallingMethodStatisticByClassImpl create(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        // Obtains one iterator per allocation source for this resource, reporting progress under
        // the creation message; the false flag is passed through unchanged.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(resourceName,
                progressReporter, I18n.___2("Creating the method statistic by class ... (<%> %)"), false);

        // The statistic starts empty; the creator below adds its rows.
        CallingMethodStatisticByClassImpl statistic = new CallingMethodStatisticByClassImpl(resourceName);
        CallingMethodStatisticByClassCreator<BytesAndObjects> creator = new CallingMethodStatisticByClassCreator<BytesAndObjects>();
        // The by-class creator groups the iterated allocation values by class; no pruner is
        // involved for flat statistics.
        creator.fillInStatistic(statistic, allocationValueIterators);

        return statistic;
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter writeProgressReporter) throws IOException {
        // Delegates to the inherited overload that takes a message, so this override does not call
        // itself.
        write(resourceWriter, I18n.___2("Writing the method statistic by class ... (<%> %)"), writeProgressReporter);
    }

}
