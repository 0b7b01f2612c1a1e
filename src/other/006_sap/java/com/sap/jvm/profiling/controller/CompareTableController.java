/*
 * Table resource controller for a comparison, exposing two source controllers, A and B, and a
 * label for each.
 */
package com.sap.jvm.profiling.controller;

public interface CompareTableController extends TableResourceController {

  public ResourceController getSourceControllerA();
  public ResourceController getSourceControllerB();

  public String getSourceControllerALabel();
  public String getSourceControllerBLabel();
  
}
