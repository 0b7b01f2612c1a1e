/*
 * Builds, loads and saves a component statistic that maps each FilterEntity key to I/O-operation
 * values. Both public entry points go through the protected constructor, which sets up a
 * filter-entity key column, two I/O-operation value columns and the I/O-operation serializer. The
 * reading constructor fills them from a stored resource. create instead computes them from raw I/O
 * values, combining frames through the filters named in the resource name's last element.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public class CalledFilterStatisticImpl extends SelfAndTotalValueStatisticImpl<FilterEntity, IOOperations> implements CalledFilterStatistic {

	protected CalledFilterStatisticImpl(ResourceName resourceName) {
		super(resourceName, new FilterEntityColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}

	/**
	 * Chains to the protected constructor first, so the columns and serializer exist before the
	 * base class reads the stored rows into them.
	 */
	public CalledFilterStatisticImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException{
		this(resourceName);
		super.read(resourceReader, I18n.___2("Reading the component statistic ... (<%> %)"), reporter);
	}

	public static CalledFilterStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the iterators over the raw I/O values of this resource; the localized label is
		// what the reporter shows while they are consumed.
		IOValueIterator[] resourceIters = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the component statistic ... (<%> %)"), false);
		CalledFilterStatisticImpl result = new CalledFilterStatisticImpl(resourceName);
		// The resource name must end in a CreateCalledFilterStatistic element; any other last
		// element makes this cast throw ClassCastException.
		Elements.CreateCalledFilterStatistic filterElement = (Elements.CreateCalledFilterStatistic) resourceName.getLastElement();
		// The combiner is built from the FilterEntity made from that element's filters and is
		// handed to the creator that fills the result.
		com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
		CalledFilterStatisticCreator<IOOperations> creator;
		creator = new CalledFilterStatisticCreator<IOOperations>(combiner);
		creator.fillInStatistic(result, resourceIters);
		return result;
	}

	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		// Delegates to the base class write with the component-statistic progress label.
		write(resourceWriter, I18n.___2("Writing the component statistic ... (<%> %)"), reporter);
	}
}
