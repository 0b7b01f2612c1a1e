/*
 * Immutable outcome of one applied action: the success flag and error message taken from the
 * command response, together with the action that produced it.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ActionResponse;

public final class ActionResponseImpl implements ActionResponse {

  private final boolean success;
  private final String errorMessage;
  /**
   * Lets callers match a response to its action, since a response set can hold fewer entries than
   * the actions applied.
   */
  private final Action action;

  public ActionResponseImpl(boolean success, String errorMessage, Action action) {
    this.success = success;
    this.errorMessage = errorMessage;
    this.action = action;
  }

  @Override
  public boolean success() {
    return success;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public Action getAction() {
    return action;
  }

}
