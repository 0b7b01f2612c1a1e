/*
 * Declares a self-and-total statistic keyed by ThreadIdAndName, with a BytesAndObjects value for
 * each key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, BytesAndObjects> {

}
