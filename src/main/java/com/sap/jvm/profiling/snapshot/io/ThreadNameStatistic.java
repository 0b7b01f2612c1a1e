package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with the thread names and the IO operations.
 *
 */
public interface ThreadNameStatistic extends ValueStatistic<UTF8String,IOOperations> {

}
