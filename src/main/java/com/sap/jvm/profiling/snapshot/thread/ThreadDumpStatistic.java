/*
 * A ValueStatistic typed with Long and ThreadDumpValue, with no members of its own.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadDumpStatistic extends ValueStatistic<Long, ThreadDumpValue> {

}
