/*
 * Plain value statistic keyed by ThreadIdAndName and holding TimeAndCount values, with no members
 * of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedThreadIdStatistic extends ValueStatistic<ThreadIdAndName, TimeAndCount> {

}
