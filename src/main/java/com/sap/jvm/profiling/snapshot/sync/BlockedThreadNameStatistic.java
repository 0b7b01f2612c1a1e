/*
 * Plain value statistic keyed by UTF8String and holding TimeAndCount values, with no members of
 * its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedThreadNameStatistic extends ValueStatistic<UTF8String, TimeAndCount> {

}
