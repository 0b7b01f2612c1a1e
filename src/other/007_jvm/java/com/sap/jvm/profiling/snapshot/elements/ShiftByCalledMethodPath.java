/*
 * Describes a called root finder built from arrays of method locations and creates a
 * CalledMethodPathsRootFinder from them on each createRootFinder call. The base
 * ElementWithMethodPath holds the paths, and both write and the reader constructor defer to it, so
 * their formats match.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodPathsRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class ShiftByCalledMethodPath extends ElementWithMethodPath implements CalledRootFinderElement {

	public ShiftByCalledMethodPath(MethodLocation[][] paths) {
		super(paths);
	}
	
	public ShiftByCalledMethodPath(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/**
	 * Only instances of this class can be equal; the calling-path variant shares the base class
	 * but fails this check.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ShiftByCalledMethodPath)
			return super.equals(obj);
		else
			return false;
	}
	
	public int hashCode() {
		return 0x236437 ^ super.hashCode();
	}

	public String toString() {
		return "a called method path root finder for the following " + getPaths().length + " paths:" + getPathsAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writePaths(writer);
	}
	
	public CalledRootFinder createRootFinder() {
		return new CalledMethodPathsRootFinder(getPaths());
	}
	
	private static final String TAG = "create called method path root finder";
	public String getTag() { return TAG; }
}
