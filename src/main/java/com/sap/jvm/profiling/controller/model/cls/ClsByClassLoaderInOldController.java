package com.sap.jvm.profiling.controller.model.cls;

/*
 * Return controller for cls call relation
 */
public interface ClsByClassLoaderInOldController extends
		CallClassesOfClassLoaderController<ClsByClassLoaderInOldController> {

}
