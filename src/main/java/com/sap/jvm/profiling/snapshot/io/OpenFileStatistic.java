package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic consisting of open file pathnames
 * and the aggregated IO Operations on the open file.
 *
 */
public interface OpenFileStatistic extends ValueStatistic<UTF8String, IOOperations> {

}
