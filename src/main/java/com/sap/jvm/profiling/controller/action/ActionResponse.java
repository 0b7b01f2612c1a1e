/*
 * Result of one Action, made of a success flag, an error message and the action it answers.
 */
package com.sap.jvm.profiling.controller.action;

public interface ActionResponse {

  public abstract boolean success();

  public abstract String getErrorMessage();
  
  public abstract Action getAction();

}
