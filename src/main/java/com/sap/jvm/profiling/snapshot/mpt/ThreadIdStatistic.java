package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with association to {@link ThreadIdAndName} entities.
 */
public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName, InvocationsAndTime> {

}
