package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodStatisticByClass}s.
 */
public final class CallingMethodStatisticByClassImpl extends SelfAndTotalValueStatisticImpl<ClassObject, IOOperations>
                                                     implements CallingMethodStatisticByClass {

	/**
	 * Creates a new, empty {@code CallingMethodStatisticByClassImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodStatisticByClassImpl(final ResourceName name) {
		// The key column needs the session, unlike the class loader and package variants. The two
		// IOOperations columns serve the self and total values of the base class, and the
		// serializer converts IOOperations for read and write.
		super(name, new ClassColumn(name.getSession()), new IOOperationsColumnImpl(),
		                                                new IOOperationsColumnImpl(),
		                                                new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodStatisticByClassImpl} from a snapshot resource. Reporting of progress is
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
	public CallingMethodStatisticByClassImpl(
	                final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
	                                                                                  throws IOException {
		// The delegated constructor must run first so that the columns and serializer exist before
		// read fills in rows. If read fails, the IOException leaves the constructor and no
		// instance escapes.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
	}

	/**
	 * Creates a new {@code CallingMethodStatisticByClassImpl} that is based on a corresponding snapshot resource.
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
	public static CallingMethodStatisticByClassImpl create(final ResourceName name, final ProgressReporter reporter)
	                                                                                      throws IOException {
		// The iterators are opened before the statistic is built. An IOException here means no
		// result object is created at all.
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter,
		                                                           I18n.___2("Creating the method statistic by class ... (<%> %)"), false);
		final CallingMethodStatisticByClassImpl result = new CallingMethodStatisticByClassImpl(name);
		// The statistic is returned only after the creator has consumed all iterators, so callers
		// never see a partly filled result.
		new CallingMethodStatisticByClassCreator<IOOperations>().fillInStatistic(result, its);
		return result;
	}

	/**
	 * Writing takes only the progress text from here; the columns and serializer given to the
	 * constructor decide the format.
	 */
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
	}
}
