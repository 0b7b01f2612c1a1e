package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface GcEventValueStatisticController extends TableResourceController, GcController<GcEventValueStatisticController> {
}
