/*
 * Marker type for snapshot marker actions that adds nothing to Action.
 */
package com.sap.jvm.profiling.controller.action;

public interface SnapshotMarkerAction extends Action {

}
