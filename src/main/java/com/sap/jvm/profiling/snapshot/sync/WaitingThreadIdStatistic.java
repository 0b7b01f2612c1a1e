/*
 * Statistic keyed by thread id and name with TimeAndCount values, adding no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface WaitingThreadIdStatistic extends ValueStatistic<ThreadIdAndName, TimeAndCount> {

}
