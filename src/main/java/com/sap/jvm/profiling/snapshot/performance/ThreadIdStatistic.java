/*
 * Fixes ValueStatistic's type arguments to ThreadIdAndName and TimeAndDist, adding no members.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName, TimeAndDist> {
}
