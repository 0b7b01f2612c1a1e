package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a certain calling annotation statistic.
 *
 */
public interface CallingThreadAnnotationStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingThreadAnnotationStatisticController> {
  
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
