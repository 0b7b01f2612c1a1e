package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodStatisticByPackageTree}s.
 */
public final class CallingMethodStatisticByPackageTreeImpl
               extends SelfAndTotalValueTreeImpl<PackageName, IOOperations>
               implements CallingMethodStatisticByPackageTree {

	/**
	 * Creates a new, empty {@code CallingMethodStatisticByPackageTreeImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodStatisticByPackageTreeImpl(final ResourceName name) {
		// Unlike the flat statistics, the tree takes no columns, only a serializer for the package
		// keys and one for the IOOperations values.
		super(name, new PackageNameSerializer(), new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodStatisticByPackageTreeImpl} from a snapshot resource. Reporting of progress is
     * supported via a {@code reporter}. The method throws an {@code IOException} if the resource {@code reader}
     * is broken or if the instance could not be read completely.
     * 
     * @param reader
     *            the resource reader to read from
     * @param name
     *            the name of the resource to read from
     * @param reporter
     *            a progress monitor
     * @throws IOException
     *             if the corresponding resource is broken or if
     *             the statistic could not be read completely
     */
	public CallingMethodStatisticByPackageTreeImpl(
	       final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The tree must exist before read. Note that the tree read takes the reporter before the
		// message text, the reverse of the flat statistic read.
		this(name);
		read(reader, reporter, I18n.___2("Reading the method statistic by package tree ... (<%> %)"));
	}
	
	/**
	 * Creates a new {@code CallingMethodStatisticByPackageTreeImpl} that is based on a corresponding snapshot resource.
	 * Reporting of progress is supported via a {@code reporter}. The method throws an {@code IOException} if
	 * the corresponding resource is broken. 
	 * 
	 * @param name
	 *            the name of the resource to read from
	 * @param reporter
	 *            a progress monitor
	 * @throws IOException
	 *             if the corresponding resource is broken
	 */
	public static CallingMethodStatisticByPackageTreeImpl create(
	                final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The iterators are opened before the tree is built. An IOException here means no tree is
		// created.
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter,
		                                                           I18n.___2("Creating the method statistic by package tree ... (<%> %)"), false);
        final CallingMethodStatisticByPackageTreeImpl tree = new CallingMethodStatisticByPackageTreeImpl(name);
		// null is passed as the second argument, where CallingMethodTreeImpl passes a
		// CalledMethodTreeImpl.TreePruner. The tree is returned only after fillIn has consumed all
		// iterators.
		new CallingMethodStatisticByPackageTreeCreator<IOOperations>().fillIn(tree, null, its);
		return tree;
	}

    /**
     * This uses super.write with the reporter before the text, matching the tree base class rather
     * than the flat statistic order.
     */
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    super.write(writer, reporter, I18n.___2("Writing the method statistic by package tree ... (<%> %)"));
	}
}
