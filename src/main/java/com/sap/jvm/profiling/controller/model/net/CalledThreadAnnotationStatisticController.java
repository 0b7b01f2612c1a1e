package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Called thread annotation statistic controller.
 * 
 */
public interface CalledThreadAnnotationStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledThreadAnnotationStatisticController> {
  
  /**
   * @return slot of the annotation
   */
  int getSlot();

  /**
   * @return key of the annotation
   */
  String getKey();

  /**
   * @return description of the annotation
   */
  String getDescription();
  
}
