/*
 * Statistic keyed by thread id and name pairs, with network operations as each key's value.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName, NetworkOperations> {

}
