/*
 * Self-and-total statistic keyed by ThreadIdAndName and holding TimeAndCount values, with nothing
 * further declared here.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockedCallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, TimeAndCount> {

}
