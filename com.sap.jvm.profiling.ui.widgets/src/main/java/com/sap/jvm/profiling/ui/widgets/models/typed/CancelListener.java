package com.sap.jvm.profiling.ui.widgets.models.typed;

/**
 * A listener for cancellation events.
 */
public interface CancelListener {

  /**
   * Is notified if the associated operation was canceled.
   */
  public void canceled();
}
