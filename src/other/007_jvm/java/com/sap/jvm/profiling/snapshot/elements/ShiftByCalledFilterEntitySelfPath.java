/*
 * Describes a called root finder built from filter-entity paths; storing, reading and writing the
 * paths is left to ElementWithFilterEntityPaths. createRootFinder turns the stored paths into a
 * CalledCombinedFramePathsSelfRootFinder and makes a new one on each call.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledCombinedFramePathsSelfRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class ShiftByCalledFilterEntitySelfPath extends ElementWithFilterEntityPaths implements CalledRootFinderElement {
	
	public ShiftByCalledFilterEntitySelfPath(FilterEntity[][] paths) {
		super(paths);
	}
	
	public ShiftByCalledFilterEntitySelfPath(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/**
	 * The instanceof check keeps the total-path variant from comparing equal, even when its paths
	 * match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ShiftByCalledFilterEntitySelfPath)
			return super.equals(obj);
		else
			return false;
	}
	
	/**
	 * Uses the same constant as the total-path variant, so equal paths give equal hashes in both;
	 * equals still tells them apart.
	 */
	public int hashCode() {
		return 0x236436 ^ super.hashCode();
	}

	public String toString() {
		return "a called filter entity path self root finder for the following " + getPaths().length + " paths:" + getPathsAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writePaths(writer);
	}
	
	public CalledRootFinder createRootFinder() {
		return new CalledCombinedFramePathsSelfRootFinder(getPaths());
	}
	
	private static final String TAG = "create called filter entity path self root finder";
	public String getTag() { return TAG; }

}
