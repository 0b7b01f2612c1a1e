package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatisticUtil;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcEventIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcEventStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcEventStatisticValuesSerializer;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;
import java.util.List;

/**
 * Implementation for GcValueStatistics consisting a list of {@link GcEventStatisticValue} objects in memory.
 */
public final class GcEventValueStatisticImpl extends ValueStatisticImpl<GcEventId, GcEventStatisticValue> implements GcEventValueStatistic {
	/**
	 * Initialize empty event Statistic with the required elements
	 *
	 * @param name the name of the resource
	 * @param valueElements the required elements
	 */
	protected GcEventValueStatisticImpl(ResourceName name, List<GcEventStatisticValueElement> valueElements) {
		// The key column, value column and serializer are all built from the same value elements,
		// so they agree on the layout.
		super(name, new GcEventIdColumn(), new GcEventStatisticValuesColumnImpl(valueElements), new GcEventStatisticValuesSerializer(valueElements));
	}

	/**
	 * Read the statistic from the specified binary stream
	 *
	 * @param reader the stream to read from
	 * @param name the name of the resource to create
	 * @param reporter progress reporter for the creaation process
	 * @throws IOException on IO-problems
	 */
	public GcEventValueStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// The value elements are derived from the name again. They must match the ones used when
		// the data was written.
		this(name, GcEventValueStatisticUtil.getValueElements(name));
		read(reader, I18n._s("Reading the GC event statistic ... (<%> %)"), reporter);
	}

	/**
	 * Creates a gc value statistic for the specified name of the statistic. Resources that are needed and are missing
	 * will be created on the fly.
	 *
	 * @param name the name of the statistic
	 * @param reporter progress reported for the creation process
	 * @return the created statistic
	 * @throws IOException on IO problems
	 */
	public static GcEventValueStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// prepare required elements
		List<GcEventStatisticValueElement> valueElements = GcEventValueStatisticUtil.getValueElements(name);
		GcEventStatisticValueIterator it = new GcEventStatisticValueIterator(name, valueElements, reporter, I18n._s("Creating the GC event statistic ... (<%> %)"));
		// keys and values are parallel: index i of both belongs to the same event. total is the
		// running sum over all values.
		SplitArrayObject<GcEventId> keys = new SplitArrayObject<GcEventId>(0);
		SplitArrayObject<GcEventStatisticValue> values = new SplitArrayObject<GcEventStatisticValue>(0);
		GcEventStatisticValue total = new GcEventStatisticValue(valueElements);

		// build gc statistic
		int concurrencyGroup=0;
		GcStatistic lastGcStatistic=null;
		boolean inConcurrent=false;
		while (it.next()) {
			keys.add(it.getEventId());
			GcEventStatisticValue value = it.getValue();
			values.add(value);
			// getSum returns the sum, and total is reassigned to it.
			total = total.getSum(value);
			GcStatistic currentGcStatistic = it.getStatistic();
			// Reference comparison. The iterator delivers all events of one statistic
			// consecutively, so a new reference means a new collection begins.
			if(currentGcStatistic!=lastGcStatistic) {
				GcStatisticValue statValue = value.getGcStatisticData();
				// GC type 3 marks a concurrent collection
				inConcurrent= statValue.getElementValue(GcStatisticValueElement.GC_TYPE) == 3L;
			
				if(inConcurrent) {
					concurrencyGroup++;
					// set the concurrency group retrospectively
					long startTime=it.getEvent().getTimestamp();
					for (int i=values.size()-1; i>0; i--) {
						GcStatisticValue currentValue = values.get(i).getGcStatisticData();
						if(currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP)<startTime) break;
						currentValue.setConcurrencyGroup(concurrencyGroup);
					}
				}
				lastGcStatistic = currentGcStatistic;
			} else if(inConcurrent) {
				value.getGcStatisticData().setConcurrencyGroup(concurrencyGroup);
			}
		}

		// export gc statistic
		GcEventValueStatisticImpl result = new GcEventValueStatisticImpl(name, valueElements);
		// keys, values and total are handed over together. The builder lists are not used after
		// this point.
		result.initValues(keys.asList(), values.asList(), total);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n._s("Writing the GC event statistic ... (<%> %)"), reporter);
	}
}
