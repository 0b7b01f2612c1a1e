package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.resource.FileId;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Detailed statistic regarding file io operations. The ValueBase of an Entry of
 * this statistic comprises the file operations on the file and the total
 * duration of these operations in nanoseconds.
 */
public interface DetailedFileStatistic extends ValueStatistic<FileId, IOOperationsAndDetails> {
}
