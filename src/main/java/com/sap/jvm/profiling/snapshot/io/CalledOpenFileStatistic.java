package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding file io operations.
 */
public interface CalledOpenFileStatistic extends SelfAndTotalValueStatistic<UTF8String, IOOperations> {
}
