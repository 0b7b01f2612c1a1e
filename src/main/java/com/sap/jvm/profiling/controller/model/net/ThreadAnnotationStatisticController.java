/*
 * Declares a table controller, typed by TypedTableModel and by itself through
 * CalledNetworkController, that also reports an int slot and a String key and description.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadAnnotationStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, ThreadAnnotationStatisticController> {

	public int getSlot();

	public String getKey();

	public String getDescription();

}
