/*
 * Marker type for flush actions that adds nothing to Action.
 */
package com.sap.jvm.profiling.controller.action;

public interface FlushAction extends Action {

}
