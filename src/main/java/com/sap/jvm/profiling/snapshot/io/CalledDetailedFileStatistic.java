package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.resource.FileId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Detailed statistic regarding file io operations where the same file is used simultaneously.
 */
public interface CalledDetailedFileStatistic extends
    SelfTotalAndOtherValueStatistic<FileId, IOOperations, IODetails> {
}
