/*
 * Registers, in its constructor, which controller implementation class serves each class-statistic
 * resource name element, handing each element and class pair to the inherited add method. The
 * eight pairs cover the whole-dump value statistic, the three generations, and class-loader views
 * both overall and per generation.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

public final class ClsControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {
  
  public ClsControllerResourceHandlerFactory() {
    // The value-statistic element is paired with ClsByGenerationControllerImpl, the class that
    // ClsSnapshotControllerImpl casts the resolved controller to in getClassStatisticController.
    this.add(new Elements.CreateClassStatisticDumpValueStatisticController(), ClsByGenerationControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByPermGenerationController(), ClsByPermGenerationControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByOldGenerationController(), ClsByOldGenerationControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByYoungGenerationController(), ClsByYoungGenerationControllerImpl.class);
    // The class-loader elements come as one overall view followed by one view per generation.
    this.add(new Elements.CreateClassStatisticDumpByClassLoaderController(), ClsClassLoaderControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByClassLoaderInYoungController(), ClsByClassLoaderInYoungControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByClassLoaderInOldController(), ClsByClassLoaderInOldControllerImpl.class);
    this.add(new Elements.CreateClassStatisticDumpByClassLoaderInPermController(), ClsByClassLoaderInPermControllerImpl.class);
  }
}
