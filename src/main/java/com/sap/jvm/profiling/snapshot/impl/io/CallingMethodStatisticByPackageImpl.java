package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodStatisticByPackage}s.
 */
public final class CallingMethodStatisticByPackageImpl extends SelfAndTotalValueStatisticImpl<PackageName, IOOperations>
                                                       implements CallingMethodStatisticByPackage {

	/**
	 * Creates a new, empty {@code CallingMethodStatisticByPackageImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodStatisticByPackageImpl(final ResourceName name) {
		// PackageNameColumn takes no session, unlike ClassColumn and MethodColumn. The two
		// IOOperations columns serve the self and total values, and the serializer converts
		// IOOperations for read and write.
		super(name, new PackageNameColumn(), new IOOperationsColumnImpl(),
		                                     new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodStatisticByPackageImpl} from a snapshot resource. Reporting of progress is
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
	public CallingMethodStatisticByPackageImpl(
	              final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
	                                                                                     throws IOException {
		// The delegated constructor must run before read so that the columns and serializer are in
		// place. If read throws, the IOException leaves the constructor and no partly read
		// instance is returned.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"),
		                                                        reporter);
	}
	
	/**
	 * Creates a new {@code CallingMethodStatisticByPackageImpl} that is based on a corresponding snapshot resource.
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
	public static CallingMethodStatisticByPackageImpl create(final ResourceName name, final ProgressReporter reporter)
	                                                                                               throws IOException {
		// The iterators are opened before the statistic is built. If opening fails, the
		// IOException propagates and no result object exists.
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter,
		                                                           I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
		final CallingMethodStatisticByPackageImpl result = new CallingMethodStatisticByPackageImpl(name);
		// The result is handed out only after the creator has consumed every iterator, so it is
		// never partly filled.
		new CallingMethodStatisticByPackageCreator<IOOperations>().fillInStatistic(result, its);
		return result;
	}

	/**
	 * Only the progress text is given here. The format comes from the columns and serializer set
	 * in the constructor, which keeps it readable by the reading constructor.
	 */
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
	}
}
