/*
 * Fixes ValueStatistic to map UTF8String keys to IOOperations values, adding no methods.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface FileStatistic extends ValueStatistic<UTF8String, IOOperations>
{
}
