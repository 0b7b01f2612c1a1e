/*
 * Controller for TypedTimeSeriesModel, built directly on ResourceController rather than the column
 * variant.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface TimeSeriesResourceController extends ResourceController<TypedTimeSeriesModel>  {

}
