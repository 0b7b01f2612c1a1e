/*
 * Statistic keyed by thread name strings, with network operations as each key's value.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadNameStatistic extends ValueStatistic<UTF8String, NetworkOperations> {

}
