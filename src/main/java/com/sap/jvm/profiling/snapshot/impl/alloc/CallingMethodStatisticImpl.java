package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * The statistic which counts the self and total bytes/objects allocated for each calling method.
 */
public final class CallingMethodStatisticImpl extends
		  SelfAndTotalValueStatisticImpl<MethodObject, BytesAndObjects> implements
		  CallingMethodStatistic {

	/**
	 * Starts empty: a method key column, separate self and total BytesAndObjects columns, and the
	 * serializer for their values. Rows come later, from read or from the creator.
	 */
	protected CallingMethodStatisticImpl(ResourceName name) {
		super(name, new MethodColumn(name.getSession()), new BytesAndObjectsColumnImpl(),
			  new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public CallingMethodStatisticImpl(ResourceReader reader, ResourceName name,
									  ProgressReporter reporter) throws IOException {
		// The columns must exist before read fills them, so the empty constructor runs first.
		this(name);
		read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
	}

	/**
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
       public static CallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter)
                       throws IOException {
		AllocationValueIterator[] its =
			  AllocationValueIterator.getIterators(name, reporter,
						I18n.___2("Creating the method statistic ... (<%> %)"), false);
		// The statistic is filled from every iterator in the array before it is returned. An
		// IOException from any iterator propagates, so no half-filled instance reaches the caller.
		CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);
		new CallingMethodStatisticCreator<BytesAndObjects>().fillInStatistic(result, its);
		return result;
	}

	/**
	 * @param writer the target we write to
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Uses the inherited write with this statistic's message. The layout must match what the
		// reading constructor expects.
		write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
	}
}
