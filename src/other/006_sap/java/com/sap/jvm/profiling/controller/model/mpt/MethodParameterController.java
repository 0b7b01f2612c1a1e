/*
 * Empty generic base interface that the called and calling method parameter controllers extend.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;

public interface MethodParameterController<T extends ResourceController> {

}
