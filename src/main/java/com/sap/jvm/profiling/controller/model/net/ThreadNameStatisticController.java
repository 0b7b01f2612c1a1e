/*
 * Declares a table controller that adds no members, joining TableResourceController with
 * CalledNetworkController typed by TypedTableModel and by itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadNameStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, ThreadNameStatisticController> {

}
