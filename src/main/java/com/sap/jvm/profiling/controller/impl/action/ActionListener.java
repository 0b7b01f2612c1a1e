/*
 * Callback run for each action just before the controller applies it.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.Action;

public interface ActionListener {
  void actionApplied(Action action);
}
