package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Tree of TimeAndDist values keyed by package name, built from the same iterators as the flat
 * package statistic.
 */
public class CallingMethodStatisticByPackageTreeImpl extends SelfAndTotalValueTreeImpl<PackageName, TimeAndDist> implements CallingMethodStatisticByPackageTree {

	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodStatisticByPackageTreeImpl(ResourceName name) {
		// The tree stores keys and values through serializers rather than columns.
		super(name, new PackageNameSerializer(), new TimeAndDistSerializer());		
	}
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CallingMethodStatisticByPackageTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// The serializers set up by this(name) must exist before read uses them.
		this(name);
		read(reader, reporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));		
	}
	
	/**
	 * Create a method tree from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method tree.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodStatisticByPackageTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The message is shown by the reporter while the iterators are consumed.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
		CallingMethodStatisticByPackageTreeImpl tree = new CallingMethodStatisticByPackageTreeImpl(name);
		// No pruner is passed here, unlike the method tree, which uses the pruner of
		// CalledMethodTreeImpl.
		new CallingMethodStatisticByPackageTreeCreator<TimeAndDist>().fillIn(tree, null, its);
		return tree;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n.___2("Writing the method statistic by package ... (<%> %)"));
	}
	
}
