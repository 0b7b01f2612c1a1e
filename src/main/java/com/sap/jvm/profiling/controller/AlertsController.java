/*
 * Alerts flavour of a resource controller over a TypedModel subtype, adding one query for whether
 * a snapshot is associated.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface AlertsController<T extends TypedModel> extends ResourceController<T> {
  
 public boolean isSnapshotAssociated();
}
