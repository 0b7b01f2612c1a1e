/*
 * Time series view of called I/O data whose chained calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface CalledTimeSeriesController extends TimeSeriesResourceController, 
                                                    CalledIOController<CalledTimeSeriesController> {

}
