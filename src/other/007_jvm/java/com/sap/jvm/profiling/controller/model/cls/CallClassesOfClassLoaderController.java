/*
 * A generic table controller over the class base operations that can switch to two further class
 * base views, and either switch may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;

import java.io.IOException;

public interface CallClassesOfClassLoaderController<T extends ResourceController> extends ClsBaseController<T>, TableResourceController {

    ClsBaseController getClassesOfClassLoader() throws IOException;

    ClsBaseController getAsCalledClassStatistic() throws IOException;
}
