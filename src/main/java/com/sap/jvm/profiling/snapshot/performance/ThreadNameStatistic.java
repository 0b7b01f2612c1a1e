/*
 * Fixes ValueStatistic's type arguments to UTF8String and TimeAndDist, adding no members.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadNameStatistic extends ValueStatistic<UTF8String, TimeAndDist> {
}
