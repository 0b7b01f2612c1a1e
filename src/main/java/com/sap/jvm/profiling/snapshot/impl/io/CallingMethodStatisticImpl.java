package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodStatistic}s.
 */
public final class CallingMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, IOOperations>
                                              implements CallingMethodStatistic {

	/**
	 * Creates a new, empty {@code CallingMethodStatisticImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodStatisticImpl(final ResourceName name) {
		super(name, new MethodColumn(name.getSession()), new IOOperationsColumnImpl(),
		                                                 new IOOperationsColumnImpl(),
		                                                 new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodStatisticImpl} from a snapshot resource. Reporting of progress is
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
	public CallingMethodStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
	}
	
	/**
	 * Creates a new {@code CallingMethodStatisticImpl} that is based on a corresponding snapshot resource.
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
	public static CallingMethodStatisticImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic ... (<%> %)"), false);
		final CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);
		new CallingMethodStatisticCreator<IOOperations>().fillInStatistic(result, its);
		return result;
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
	}
}
