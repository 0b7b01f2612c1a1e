/*
 * A table controller with the called network operations that also reports its annotation slot, key
 * and description.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadAnnotationStatisticController extends TableResourceController, CalledNetworkController<CalledThreadAnnotationStatisticController> {

    int getSlot();

    String getKey();

    String getDescription();

}
