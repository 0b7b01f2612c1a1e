/*
 * Indexed access to action responses, with size() giving how many there are.
 */
package com.sap.jvm.profiling.controller.action;

public interface ActionResponseSet {
  
  public int size();
  
  public ActionResponse get(int i);

}
