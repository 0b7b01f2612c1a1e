/*
 * Callback for shift and ctrl state changes sent by ModifierKeyStateHolder.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

public interface ModifierKeyListener {

  void notifyShiftChanged(boolean shiftPressed);

  void notifyCtrlChanged(boolean ctrlPressed);

}
