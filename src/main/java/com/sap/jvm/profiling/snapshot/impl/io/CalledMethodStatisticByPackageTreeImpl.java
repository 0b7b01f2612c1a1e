/*
 * Builds, loads and saves a tree of PackageName nodes carrying I/O-operation values. The protected
 * constructor installs the package-name and I/O-operation serializers. The reading constructor
 * fills the tree from a stored resource. create builds the tree from raw I/O values through
 * CalledMethodStatisticByPackageTreeCreator without a pruner.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeImpl extends SelfAndTotalValueTreeImpl<PackageName,IOOperations> implements CalledMethodStatisticByPackageTree{

	protected CalledMethodStatisticByPackageTreeImpl(ResourceName resourceName) {
		super(resourceName, new PackageNameSerializer(), new IOOperationsSerializer());
	}
	
	public CalledMethodStatisticByPackageTreeImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// this(resourceName) must come first so both serializers are installed before super.read
		// decodes the stored nodes.
		this(resourceName);
		super.read(resourceReader, reporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));
	}

	public static CalledMethodStatisticByPackageTreeImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators for this resource under the package-creation progress
		// label.
		IOValueIterator[] iterators = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
		CalledMethodStatisticByPackageTreeImpl result = new CalledMethodStatisticByPackageTreeImpl(resourceName);
		CalledMethodStatisticByPackageTreeCreator<IOOperations> creator;
		creator= new CalledMethodStatisticByPackageTreeCreator<IOOperations>();
		// Passing null supplies no pruner to the creator, in contrast to the method tree's
		// TreePruner.
		creator.fillIn(result, null, iterators);
		return result;
	}	
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		// Delegates to the base tree write with the package-tree progress label.
		super.write(resourceWriter, reporter, I18n.___2("Writing the method statistic by package tree ... (<%> %)"));
	}

}
