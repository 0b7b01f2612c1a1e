/*
 * Groups the marker elements that are appended to a ResourceName to ask for a particular GC
 * controller. Each class has an empty body and is told apart only by its type and its
 * ResourceNameElementTag text. GcControllerResourceHandlerFactory pairs five of them with
 * controller classes, and a resource handler recognises a name by the type of its last element.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

public final class Elements {

  /**
   * Snapshot controller element: besides its tag, it names through SnapshotElementTag the GC
   * snapshot element it belongs to.
   */
  @ResourceNameElementTag("gc snapshot controller")
  @SnapshotElementTag(com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement.class)
  public static final class CreateGcSnapshotController extends GenericSnapshotControllerResourceNameElement {
    
  }
  
  @ResourceNameElementTag("create gc value statistic controller for the gc trace")
  public static final class CreateGcValueStatisticController extends GenericResourceNameElement {
    
  }
  
  @ResourceNameElementTag("create gc report controller for the gc trace")
  public static final class CreateGcReportController extends GenericResourceNameElement {
    
  }

  /**
   * Resolves to GcReportControllerImpl, the same class as CreateGcReportController; only the
   * element type differs.
   */
  @ResourceNameElementTag("create gc configuration report controller for the gc trace")
  public static final class CreateGcConfigurationReportController extends GenericResourceNameElement {
    
  }
  
  
  @ResourceNameElementTag("create gc event value statistic controller for the gc trace")
  public static final class CreateGcEventValueStatisticController extends GenericResourceNameElement {
    
  }
  
  
  @ResourceNameElementTag("create time series controller for the gc trace")
  public static final class CreateTimeSeriesController extends GenericResourceNameElement {
    
  }
  
  /**
   * Not registered in GcControllerResourceHandlerFactory;
   * GcHistoryFileDumpSnapshotControllerResourceHandler claims names ending with this type.
   */
  @ResourceNameElementTag("create GC history file dump snapshot controller")
  @SnapshotElementTag(com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements.GcHistoryFileSnapshotElement.class)
  public static final class CreateGcHistoryFileDumpSnapshotController extends GenericSnapshotControllerResourceNameElement {
    
  }
  
  
  
  
}
