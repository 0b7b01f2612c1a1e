/*
 * Adds no members of its own; combines TableResourceController with
 * CallClassesOfClassLoaderController, typed by itself.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ClsByClassLoaderInYoungController extends TableResourceController, CallClassesOfClassLoaderController<ClsByClassLoaderInYoungController> {

}
