/*
 * Declares a plain value statistic of TimeAndCount keyed by ThreadIdAndName, without self and
 * total split.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingThreadIdStatistic extends ValueStatistic<ThreadIdAndName, TimeAndCount> {
}
