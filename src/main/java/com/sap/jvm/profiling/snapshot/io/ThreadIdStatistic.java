package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with the thread ids and the IO operations.
 *
 */
public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName,IOOperations> {

}
