package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodInvocationIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodInvocationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;

import java.io.IOException;

/**
 * The statistic which groups the allocations by {@link MethodInvocationId}, with the self and
 * total bytes/objects and an {@link InvocationDist} for each row.
 */
public class MethodInvocationStatisticImpl extends
		  SelfTotalAndOtherValueStatisticImpl<MethodInvocationId, BytesAndObjects, InvocationDist>
		  implements MethodInvocationStatistic {

	/**
	 * Keyed by MethodInvocationId, with self and total BytesAndObjects columns and an extra
	 * InvocationDist column. Each value kind has its own serializer, and both are needed for read
	 * and write.
	 */
	protected MethodInvocationStatisticImpl(ResourceName name) {
		super(name, new MethodInvocationIdColumn(), new BytesAndObjectsColumnImpl(),
			  new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer(),
			  new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public MethodInvocationStatisticImpl(ResourceReader reader, ResourceName name,
										 ProgressReporter reporter) throws IOException {
		// The columns must exist before read fills them.
		this(name);
		read(reader, I18n.___2("Reading the method invocation statistic ... (<%> %)"), reporter);
	}

	/**
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
       public static MethodInvocationStatisticImpl create(ResourceName name, ProgressReporter reporter)
                        throws IOException {
		// Unlike the class and calling-method statistics, this uses one event iterator instead of
		// the array from getIterators, so creation is a single pass.
		AllocationValueIterator it =
			  AllocationValueIterator.getEventIterator(name, reporter,
						I18n.___2("Creating the method invocation statistic ... (<%> %)"));
		MethodInvocationStatisticImpl result = new MethodInvocationStatisticImpl(name);
		new MethodInvocationStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
		return result;
	}

	/**
	 * @param writer the target we write to
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The layout written here must match what the reading constructor reads.
		write(writer, I18n.___2("Writing the method invocation statistic ... (<%> %)"), reporter);
	}
}
