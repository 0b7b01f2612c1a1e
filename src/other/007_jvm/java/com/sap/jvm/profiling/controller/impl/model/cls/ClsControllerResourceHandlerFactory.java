/*
 * Registers which controller class answers each class-statistic resource name element. Each add
 * call pairs a fresh element instance with an implementation class. The controllers in this
 * package build names ending in these elements and cast what the resource layer returns, so those
 * casts depend on these pairs. The twelve pairings fall into five groups: the whole dump, each
 * generation, class loaders, class loaders within a generation, and classes loaded by a class
 * loader.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateCalledClassesByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateCalledClassesByClassLoaderInOldController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateCalledClassesByClassLoaderInPermController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateCalledClassesByClassLoaderInYoungController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInOldController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInPermController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInYoungController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByOldGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByPermGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByYoungGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpValueStatisticController;

public final class ClsControllerResourceHandlerFactory extends
    ResourceControllerResourceHandlerFactory {

  public ClsControllerResourceHandlerFactory() {
    // ClsSnapshotControllerImpl and ClsClassLoaderControllerImpl both resolve names ending in this
    // element. The snapshot controller casts the result to ClsValueStatisticControllerImpl, so the
    // class registered here must stay that type.
    add(new CreateClassStatisticDumpValueStatisticController(),
        ClsValueStatisticControllerImpl.class);
    /* Snapshot view by generations */
    add(new CreateClassStatisticDumpByPermGenerationController(),
        ClsByPermGenerationControllerImpl.class);
    add(new CreateClassStatisticDumpByOldGenerationController(),
        ClsByOldGenerationControllerImpl.class);
    add(new CreateClassStatisticDumpByYoungGenerationController(),
        ClsByYoungGenerationControllerImpl.class);
    /* Snapshot view by ClassLoader*/
    add(new CreateClassStatisticDumpClassLoaderController(),
        ClsClassLoaderControllerImpl.class);
    /* Snapshot view by class loader by generation */
    add(new CreateClassStatisticDumpByClassLoaderInYoungController(),
        ClsByClassLoaderInYoungControllerImpl.class);
    add(new CreateClassStatisticDumpByClassLoaderInOldController(),
        ClsByClassLoaderInOldControllerImpl.class);
    add(new CreateClassStatisticDumpByClassLoaderInPermController(),
        ClsByClassLoaderInPermControllerImpl.class);
    // Classes statistic for classes loaded by a certain class loader for each generation
    add(new CreateCalledClassesByClassLoaderInYoungController(),
        CalledClassesByClassLoaderInYoungControllerImpl.class);
    add(new CreateCalledClassesByClassLoaderInOldController(),
        CalledClassesByClassLoaderInOldControllerImpl.class);
    add(new CreateCalledClassesByClassLoaderInPermController(),
        CalledClassesByClassLoaderInPermControllerImpl.class);
    add(new CreateCalledClassesByClassLoaderController(),
        CalledClassesByClassLoaderControllerImpl.class);
  }

}
