/*
 * Empty marker interface. The method, filter and package controllers extend it, so code can test
 * for it by type.
 */
package com.sap.jvm.profiling.controller.model;

public interface RootSensitiveController {
}
