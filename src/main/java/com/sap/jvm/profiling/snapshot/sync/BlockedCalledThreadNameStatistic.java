/*
 * Self-and-total statistic keyed by UTF8String and holding TimeAndCount values, with nothing
 * further declared.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockedCalledThreadNameStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndCount> {

}
