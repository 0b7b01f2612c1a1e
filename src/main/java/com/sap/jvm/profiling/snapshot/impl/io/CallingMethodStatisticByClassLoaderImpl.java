package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodStatisticByClassLoader}s.
 */
public final class CallingMethodStatisticByClassLoaderImpl extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, IOOperations>
                                                           implements CallingMethodStatisticByClassLoader {

	/**
	 * Creates a new, empty {@code CallingMethodStatisticByClassLoaderImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodStatisticByClassLoaderImpl(final ResourceName name) {
		// ClassLoaderColumn takes no session, unlike ClassColumn and MethodColumn. The two
		// IOOperations columns serve the self and total values, and the serializer converts
		// IOOperations for read and write.
		super(name, new ClassLoaderColumn(), new IOOperationsColumnImpl(),
		                                    new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodStatisticByClassLoaderImpl} from a snapshot resource. Reporting of progress is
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
	public CallingMethodStatisticByClassLoaderImpl(
	       final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
	                                                                              throws IOException {
		// The delegated constructor must run before read so that the columns and serializer exist.
		// If read throws, the IOException leaves the constructor and no half-read instance is
		// returned.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"),
		                                                     reporter);
	}
	
	/**
	 * Creates a new {@code CallingMethodStatisticByClassLoaderImpl} that is based on a corresponding snapshot resource.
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
	public static CallingMethodStatisticByClassLoaderImpl create(final ResourceName name, final ProgressReporter reporter)
	                                                                                                     throws IOException {
		// The iterators are opened before the empty statistic exists. If opening fails with an
		// IOException, nothing is created.
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter,
		                                                           I18n.___2("Creating the method statistic by class loader ... (<%> %)"), false);
		final CallingMethodStatisticByClassLoaderImpl result = new CallingMethodStatisticByClassLoaderImpl(name);
		// The creator fills the result from all iterators before it is returned, so callers only
		// receive a complete statistic.
		new CallingMethodStatisticByClassLoaderCreator<IOOperations>().fillInStatistic(result, its);
		return result;
	}

	/**
	 * Only the progress text is chosen here. The on-disk format follows from the columns and
	 * serializer passed in the constructor, so it matches what the reading constructor expects.
	 */
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
	}
}
