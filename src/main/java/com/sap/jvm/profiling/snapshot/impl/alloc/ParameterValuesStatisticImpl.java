package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ParameterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ParameterValuesStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;

import java.io.IOException;

/**
 * The statistic which groups the allocations by method parameter value ({@link Parameter}).
 */
public class ParameterValuesStatisticImpl
		  extends
		  SelfTotalAndOtherValueStatisticImpl<Parameter, BytesAndObjects, InvocationDist>
		  implements ParameterValuesStatistic {

	/**
	 * The Parameter key column takes the session from the resource name. The other columns match
	 * the method invocation statistic: self, total, and an InvocationDist column.
	 */
	protected ParameterValuesStatisticImpl(ResourceName name) {
		super(name, new ParameterColumn(name.getSession()), new BytesAndObjectsColumnImpl(),
			  new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer(),
			  new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public ParameterValuesStatisticImpl(ResourceReader reader, ResourceName name,
										ProgressReporter reporter) throws IOException {
		// The columns are created first; read then fills them.
		this(name);
		read(reader, I18n.___2("Reading the method parameter value statistic ... (<%> %)"), reporter);
	}

	/**
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
       public static ParameterValuesStatisticImpl create(ResourceName name, ProgressReporter reporter)
                        throws IOException {
		// A single event iterator feeds the creator, rather than the array that getIterators
		// returns.
		AllocationValueIterator it =
			  AllocationValueIterator.getEventIterator(name, reporter,
						I18n.___2("Creating the method parameter value statistic ... (<%> %)"));
		ParameterValuesStatisticImpl result = new ParameterValuesStatisticImpl(name);
		// Any IOException while filling propagates, so no partly filled statistic is returned.
		new ParameterValuesStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
		return result;
	}

	/**
	 * @param writer the target we write to
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Writes in the layout that the reading constructor expects.
		write(writer, I18n.___2("Writing the method parameter value statistic ... (<%> %)"), reporter);
	}
}
