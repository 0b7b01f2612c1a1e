/*
 * Annotation holding one class value, kept at run time so reflection can find which snapshot
 * element type a controller element stands for.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the snapshot element type a snapshot controller element belongs to. Runtime retention
 * lets {@link GenericSnapshotControllerResourceNameElement} read it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SnapshotElementTag {
	Class<? extends GenericSnapshotElement> value();
}
