/*
 * Binds ValueStatistic to MethodFilter and TimeAndDist, and declares no members of its own.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface MethodTypeStatistic extends ValueStatistic<MethodFilter, TimeAndDist> {

}
