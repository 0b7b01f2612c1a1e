/*
 * Declares the resource name element types of the class-statistic controllers, each an empty
 * marker class whose ResourceNameElementTag annotation supplies its tag text. One element names
 * the snapshot controller; it is appended to a snapshot's resource name and matched by
 * ClsSnapshotControllerResourceHandler. The other seven name views that
 * ClsControllerResourceHandlerFactory maps to implementation classes, and that
 * ClsSnapshotControllerImpl swaps in for the last name element.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement;

public final class Elements {
  
  /**
   * Also tagged with the snapshot element type, tying this controller element to
   * ClsSnapshotElement names.
   */
  @ResourceNameElementTag("class statistic snapshot controller")
  @SnapshotElementTag(ClsSnapshotElement.class)
  public static final class CreateClassStatisticDumpSnapshotController extends GenericSnapshotControllerResourceNameElement {}
  


  /**
   * Registered for the by-generation implementation, which getClassStatisticController returns.
   */
  @ResourceNameElementTag("create class statistic value statistic controller for the class statistic trace")
  public static final class CreateClassStatisticDumpValueStatisticController extends GenericResourceNameElement {
    
  }
  
  /**
   * Resolved by getYoungGenClassStatisticController.
   */
  @ResourceNameElementTag("create class statistic for young generation controller")
  public static final class CreateClassStatisticDumpByYoungGenerationController extends GenericResourceNameElement {
    
  }  

  /**
   * Resolved by getPermGenClassStatisticController.
   */
  @ResourceNameElementTag("create class statistic for perm generation controller")
  public static final class CreateClassStatisticDumpByPermGenerationController extends GenericResourceNameElement {
    
  }  
  
  /**
   * Resolved by getOldGenClassStatisticController.
   */
  @ResourceNameElementTag("create class statistic for old generation controller")
  public static final class CreateClassStatisticDumpByOldGenerationController extends GenericResourceNameElement {
    
  }  
  
  /**
   * The class-loader elements have no getter in ClsSnapshotControllerImpl; they appear here and in
   * the factory's registrations.
   */
  @ResourceNameElementTag("create class statistic for young generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInYoungController extends GenericResourceNameElement {
    
  }
  
  @ResourceNameElementTag("create class statistic by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderController extends GenericResourceNameElement {
    
  }

  @ResourceNameElementTag("create class statistic for perm generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInPermController extends GenericResourceNameElement {
    
  }
  @ResourceNameElementTag("create class statistic for old generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInOldController extends GenericResourceNameElement {
    
  }  

}
