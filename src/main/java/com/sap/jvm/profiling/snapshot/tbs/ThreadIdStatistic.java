/*
 * Binds ValueStatistic to ThreadIdAndName and TimeAndDist, and declares nothing more.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName, TimeAndDist> {

}
