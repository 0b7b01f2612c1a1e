/*
 * Resource controller that also reports whether a snapshot is associated with it.
 */
package com.sap.jvm.profiling.controller;

public interface AlertsController extends ResourceController {
  boolean isSnapshotAssociated();
}
