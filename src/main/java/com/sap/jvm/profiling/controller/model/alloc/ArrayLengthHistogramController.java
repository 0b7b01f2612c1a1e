/*
 * Value-set controller type for array length histograms, with no members of its own.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

public interface ArrayLengthHistogramController extends ValueSetResourceController {
}
