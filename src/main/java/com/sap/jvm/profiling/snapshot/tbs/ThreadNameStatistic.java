/*
 * Binds ValueStatistic to UTF8String and TimeAndDist, and adds no members.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadNameStatistic extends ValueStatistic<UTF8String, TimeAndDist> {

}
