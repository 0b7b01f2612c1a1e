package com.sap.jvm.profiling.controller.model.cls;

/*
 * Return controller for cls call relation
 */
public interface ClsByYoungGenerationController extends
	CallClsByClassLoaderController<ClsByYoungGenerationController> {

}
