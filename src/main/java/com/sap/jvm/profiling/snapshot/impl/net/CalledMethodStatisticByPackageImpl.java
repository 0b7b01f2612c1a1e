/*
 * Holds a per-package statistic of network operations with self and total values. The statistic is
 * either read from a stored resource or computed through create from network value iterators, and
 * it is written back through a resource writer. Both paths begin with the protected constructor,
 * which gives the base class a package name key column, two separate network-operations value
 * columns and a serializer. Rows come from the inherited read or from
 * CalledMethodStatisticByPackageCreator.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CalledMethodStatisticByPackageImpl
	extends SelfAndTotalValueStatisticImpl<PackageName, NetworkOperations>
	implements CalledMethodStatisticByPackage
{
	/**
	 * PackageNameColumn needs no session, so the name is not asked for one here.
	 */
	protected CalledMethodStatisticByPackageImpl(ResourceName name)
	{
		super(
				name,
				new PackageNameColumn(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsSerializer());
	}
	
	public CalledMethodStatisticByPackageImpl(
			ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
	{
		this(name);
		// The columns and serializer must already be set by this(name) before read runs; an
		// IOException leaves the constructor.
		read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
	}


	public static CalledMethodStatisticByPackageImpl create(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		// The final false is handed to getIterators as is, and the full array goes on to the
		// creator.
		NetworkValueIterator[] its =
			NetworkValueIterator.getIterators(
					name, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"),
					false);

		CalledMethodStatisticByPackageImpl result = new CalledMethodStatisticByPackageImpl(name);
		// The statistic is filled in place by the creator, and that same instance is returned.
		new CalledMethodStatisticByPackageCreator<NetworkOperations>().fillInStatistic(result, its);

		return result;
	}

	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
	}
}
