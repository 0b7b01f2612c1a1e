package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

/**
 * Basic interface for network controller.
 */
public interface NetworkController<M extends TypedModel, R extends ResourceController<M>> {
  
  /**
   * Returns whether any model element is selected.
   *
   * @return whether any model element is selected
   */
  boolean isAnySelected();

  /**
   * Returns whether the selected network model contains heart beat services.
   *
   * @return whether a heart beat service is selected
   */
  boolean hasHeartBeat();
}
