/*
 * Another self-typed table controller that inherits the class base operations and adds no members.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledClassesByClassLoaderInYoungController extends TableResourceController, ClsBaseController<CalledClassesByClassLoaderInYoungController> {

}
