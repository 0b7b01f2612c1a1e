/*
 * Declares a value statistic keyed by ClassObject, with a BytesAndObjects value per key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ClassStatistic extends ValueStatistic<ClassObject, BytesAndObjects> {

}
