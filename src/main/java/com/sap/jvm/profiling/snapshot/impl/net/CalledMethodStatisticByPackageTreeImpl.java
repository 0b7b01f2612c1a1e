/*
 * Holds a package tree of network operations with self and total values. The tree is either read
 * from a stored resource or computed through create from network value iterators, and it is
 * written back through a resource writer. Unlike the flat statistics, the tree base class takes
 * two serializers, one for package names and one for values, and no columns. The inherited read
 * and write here take the reporter before the message.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeImpl
	extends SelfAndTotalValueTreeImpl<PackageName, NetworkOperations>
	implements CalledMethodStatisticByPackageTree
{
	protected CalledMethodStatisticByPackageTreeImpl(ResourceName name)
	{
		// The first serializer handles the package name keys and the second handles the
		// network-operations values.
		super(
				name,
				new PackageNameSerializer(),
				new NetworkOperationsSerializer());
	}


	public CalledMethodStatisticByPackageTreeImpl(
			ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
	{
		this(name);
		// The argument order is reader, reporter, message, which differs from the statistic
		// classes, where the message comes before the reporter.
		read(reader, reporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));
	}



	public static CalledMethodStatisticByPackageTreeImpl create(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		NetworkValueIterator[] its =
			NetworkValueIterator.getIterators(
					name, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"),
					false);

		CalledMethodStatisticByPackageTreeImpl result = new CalledMethodStatisticByPackageTreeImpl(name);
		// null is passed in the position where CalledMethodTreeImpl passes its TreePruner; the
		// tree is filled in place and returned.
		new CalledMethodStatisticByPackageTreeCreator<NetworkOperations>().fillIn(result, null, its);

		return result;
	}


	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		super.write(writer, reporter, I18n.___2("Writing the method statistic by package tree ... (<%> %)"));
	}
}
