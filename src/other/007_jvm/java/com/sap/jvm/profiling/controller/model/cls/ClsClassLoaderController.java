/*
 * Adds no members; combines TableResourceController with CallClassesOfClassLoaderController,
 * passing itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ClsClassLoaderController extends TableResourceController, CallClassesOfClassLoaderController<ClsClassLoaderController> {

}
