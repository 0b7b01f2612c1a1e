/*
 * Growable list of action responses, kept in the order they were added. get uses ArrayList
 * indexing, so an index outside 0 to size()-1 throws IndexOutOfBoundsException.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ActionResponse;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;

import java.util.ArrayList;

public final class ActionResponseSetImpl implements ActionResponseSet {

  private ArrayList<ActionResponse> responses;

  public ActionResponseSetImpl() {
    responses = new ArrayList<ActionResponse>();
  }

  @Override
  public int size() {
    return responses.size();
  }

  @Override
  public ActionResponse get(int index) {
    return responses.get(index);
  }

  public void add(ActionResponse response) {
    responses.add(response);
  }
}
