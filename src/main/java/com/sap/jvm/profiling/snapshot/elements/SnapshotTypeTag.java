/*
 * Runtime-retained annotation carrying a SnapshotType, so its value can be read by reflection
 * while the program runs.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.SnapshotType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SnapshotTypeTag {
    public SnapshotType value();
}
