/*
 * Counterpart of the called method path element for the calling direction: it implements
 * CallingRootFinderElement and creates a CallingMethodPathsRootFinder from the stored
 * method-location paths. Storing, reading and writing the paths is inherited from
 * ElementWithMethodPath.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingMethodPathsRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

public class ShiftByCallingMethodPath extends ElementWithMethodPath implements CallingRootFinderElement {
	
	public ShiftByCallingMethodPath(MethodLocation[][] paths) {
		super(paths);
	}
	
	public ShiftByCallingMethodPath(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ShiftByCallingMethodPath)
			return super.equals(obj);
		else
			return false;
	}
	
	/**
	 * 0x236438 differs from the called-path variant's 0x236437, so the same paths hash differently
	 * in the two classes.
	 */
	public int hashCode() {
		return 0x236438 ^ super.hashCode();
	}

	public String toString() {
		// getPaths().length counts the outer array; for example, two paths give "for the following
		// 2 paths:" before the listing.
		return "a calling method path root finder for the following " + getPaths().length + " paths:" + getPathsAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writePaths(writer);
	}
	
	public CallingRootFinder createRootFinder() {
		return new CallingMethodPathsRootFinder(getPaths());
	}
	
	private static final String TAG = "create calling method path root finder";
	public String getTag() { return TAG; }

}
