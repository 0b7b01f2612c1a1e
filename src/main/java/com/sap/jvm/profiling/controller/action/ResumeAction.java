/*
 * Marker type for resume actions that adds nothing to Action.
 */
package com.sap.jvm.profiling.controller.action;

public interface ResumeAction extends Action{

}
