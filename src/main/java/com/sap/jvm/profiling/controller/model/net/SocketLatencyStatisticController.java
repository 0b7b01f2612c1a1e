/*
 * Declares a table controller with no members of its own, joining TableResourceController with
 * CalledNetworkController typed by TypedTableModel and by itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface SocketLatencyStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, SocketLatencyStatisticController> {

}
