/*
 * Holds a tree of heap and stack allocation values for calling methods, keyed by package name. It
 * is either read from a resource or built from the session's allocation data by create. The
 * protected constructor hands the tree base class a package-name key serializer and a
 * bytes-and-objects value serializer. Read and write therefore use one encoding. create passes no
 * pruner to the creator, and write only adds its progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;

import java.io.IOException;

/**
 * Contains allocation statistic of the calling methods, arranged as a tree by package.
 * 
 */
public final class CallingMethodStatisticByPackageTreeImpl extends 
        SelfAndTotalValueTreeImpl<PackageName, BytesAndObjects> implements CallingMethodStatisticByPackageTree {

    /**
     * Sets up only the resource name and the serializers.
     */
    protected CallingMethodStatisticByPackageTreeImpl(ResourceName resourceName) {
        // Keys are PackageName values and node values are BytesAndObjects, so these two
        // serializers must stay in this order to match the generic parameters.
        super(resourceName, new PackageNameSerializer(), new BytesAndObjectsSerializer());
    }

    /**
     * Construction:
     * Reads the tree from disk.
     */
    public CallingMethodStatisticByPackageTreeImpl(ResourceReader resourceReader, ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // Chaining first makes the serializers available to read.
        this(resourceName);
        // The tree base class takes the progress reporter before the message, unlike the flat
        // statistic classes.
        read(resourceReader, progressReporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));
    }
    
    /**
     * Construction:
     * Creates the statistic from the data of the session.
     */
    public static CallingMethodStatisticByPackageTreeImpl create(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        
        // Fetches the allocation iterators for this resource with the creation message; the false
        // flag is handed through unchanged.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(resourceName,
                progressReporter, I18n.___2("Creating the method statistic by package ... (<%> %)"), false);

        // The tree starts empty and is filled in place by the creator.
        CallingMethodStatisticByPackageTreeImpl statistic = new CallingMethodStatisticByPackageTreeImpl(resourceName);
        CallingMethodStatisticByPackageTreeCreator<BytesAndObjects> creator = 
            new CallingMethodStatisticByPackageTreeCreator<BytesAndObjects>();

        // Null takes the pruner slot that CalledMethodTreeImpl fills with a TreePruner, so no
        // pruner is given when this package tree is built.
        creator.fillIn(statistic, null, allocationValueIterators);

        return statistic;
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        // Uses the base overload that takes a message, so this override does not call itself.
        super.write(resourceWriter, progressReporter, I18n.___2("Writing the method statistic by package ... (<%> %)"));
    }
}
