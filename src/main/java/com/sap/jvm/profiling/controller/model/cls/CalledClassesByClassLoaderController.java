/*
 * Joins table-controller behaviour with the class base operations, typed to this interface itself.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledClassesByClassLoaderController extends TableResourceController, ClsBaseController<CalledClassesByClassLoaderController> {

}
