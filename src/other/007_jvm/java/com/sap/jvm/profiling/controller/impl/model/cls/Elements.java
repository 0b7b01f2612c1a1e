package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Stateless resource name element types for the class statistic controllers.
 * ClsControllerResourceHandlerFactory maps each one to the controller class it creates, so a new
 * type here also needs an entry there.
 */
public final class Elements {

  /*
   * This resource name element creates a controller for a snapshot of the class statistic trace
   */
  @ResourceNameElementTag("class statistic snapshot controller")
  public static final class CreateClassStatisticDumpSnapshotController extends GenericResourceNameElement {

  }

  /*
   * This resource name element creates a controller for class statistic trace
   */
  @ResourceNameElementTag("create class statistic value statistic controller for the class statistic trace")
  public static final class CreateClassStatisticDumpValueStatisticController extends GenericResourceNameElement {

  }

    /*
   * This resource name element creates a controller for class statistic trace for a particular class loader
   */
  @ResourceNameElementTag("create class statistic by class loader controller")
  public static final class CreateClassStatisticDumpClassLoaderController extends GenericResourceNameElement {

  }

    /*
     * This resource name element creates a controller for class statistic trace in the young generation
   */
  @ResourceNameElementTag("create class statistic for young generation controller")
  public static final class CreateClassStatisticDumpByYoungGenerationController extends GenericResourceNameElement {
  
  }

    /*
       * This resource name element creates a controller for class statistic trace in the perm generation
     */
  @ResourceNameElementTag("create class statistic for perm generation controller")
  public static final class CreateClassStatisticDumpByPermGenerationController extends GenericResourceNameElement {
  
  }
    /*
                 * This resource name element creates a controller for class statistic trace in the old generation
               */
  @ResourceNameElementTag("create class statistic for old generation controller")
  public static final class CreateClassStatisticDumpByOldGenerationController extends GenericResourceNameElement {
  
  }

  //Classes statistic for a certain class loader
  @ResourceNameElementTag("create class statistic for young generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInYoungController extends GenericResourceNameElement {

  }
  /**
   * Perm generation counterpart of the young element above. ClsByPermGenerationControllerImpl puts
   * it in place of its own element.
   */
  @ResourceNameElementTag("create class statistic for perm generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInPermController extends GenericResourceNameElement {

  }
  /**
   * Old generation counterpart. It maps to ClsByClassLoaderInOldControllerImpl.
   */
  @ResourceNameElementTag("create class statistic for old generation by class loader controller")
  public static final class CreateClassStatisticDumpByClassLoaderInOldController extends GenericResourceNameElement {

  }
  // Classes statistic for classes loaded by a certain class loader for each generation
  @ResourceNameElementTag("create classes loaded by class loader in young generation statistic controller")
  public static final class CreateCalledClassesByClassLoaderInYoungController extends GenericResourceNameElement {
  }
  /**
   * The three In-generation variants differ only in generation. Each one maps to its own
   * CalledClasses controller class.
   */
  @ResourceNameElementTag("create classes loaded by class loader in old generation statistic controller")
  public static final class CreateCalledClassesByClassLoaderInOldController extends GenericResourceNameElement {
  }
  @ResourceNameElementTag("create classes loaded by class loader in perm generation statistic controller")
  public static final class CreateCalledClassesByClassLoaderInPermController extends GenericResourceNameElement {
  }
  /**
   * Variant without a generation. It maps to CalledClassesByClassLoaderControllerImpl.
   */
  @ResourceNameElementTag("create classes loaded by class loader statistic controller")
  public static final class CreateCalledClassesByClassLoaderController extends GenericResourceNameElement {
  }

}
