package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * An interface for class statistics over any Generation. Some information with
 * be missing, if they are not available. In this case, the value might be
 * undefined or null.
 */

public interface ClsValueByGenerationStatistic extends ValueStatistic<Long, ClsValue> {
}
