/*
 * Holds network-operation counts in a tree keyed by package names, with a self and a total value
 * per node. An instance is either read back through a resource reader or built by create, which
 * takes value iterators over the named resource and passes them to a package-tree creator. write
 * stores the tree again. Both the reading constructor and create start from the protected
 * constructor, which supplies the package-name and network-operations serializers.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CallingMethodStatisticByPackageTreeImpl extends SelfAndTotalValueTreeImpl<PackageName, NetworkOperations> implements CallingMethodStatisticByPackageTree {
	
	/**
	 * Sets up an empty tree with its key and value serializers; the other constructor and create
	 * both build on it.
	 */
	protected CallingMethodStatisticByPackageTreeImpl(ResourceName name) {
		super(name, new PackageNameSerializer(), new NetworkOperationsSerializer());
	}
	
	public CallingMethodStatisticByPackageTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		// Fills the tree from the reader, reporting progress under the given reading message.
		read(reader, reporter, I18n._s("Reading the method statistic by package tree ... (<%> %)"));
	}
	
	public static CallingMethodStatisticByPackageTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		final NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter, I18n._s("Creating the method statistic by package tree ... (<%> %)"), false);
		CallingMethodStatisticByPackageTreeImpl tree = new CallingMethodStatisticByPackageTreeImpl(name);
		// No pruner is passed in this position, unlike the calling-method tree, which passes a
		// TreePruner here.
		new CallingMethodStatisticByPackageTreeCreator<NetworkOperations>().fillIn(tree, null, its);
		return tree;
	}
	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Delegates to the base write and supplies the progress message for writing.
		super.write(writer, reporter, I18n._s("Writing the method statistic by package tree ... (<%> %)"));
	}
}
