/*
 * Adds no members; combines TableResourceController with CallClsByClassLoaderController, passing
 * itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ClsByPermGenerationController extends TableResourceController, CallClsByClassLoaderController<ClsByPermGenerationController> {

}
