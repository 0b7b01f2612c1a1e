/*
 * Describes a called root finder built from a flat list of filter entities rather than paths, and
 * creates a CalledEntityBottomSelfRootFinder from them on each createRootFinder call. Holding,
 * reading and writing the entities is left to ElementWithFilterEntities, so write and the reader
 * constructor stay in step.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledEntityBottomSelfRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class UseCalledFilterCombinerBottomSelfAsRoots extends ElementWithFilterEntities implements CalledRootFinderElement {

	public UseCalledFilterCombinerBottomSelfAsRoots(FilterEntity[] entities) {
		super(entities);
	}
	
	public UseCalledFilterCombinerBottomSelfAsRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/**
	 * The instanceof check rejects the bottom-total variant even when it holds the same entities.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UseCalledFilterCombinerBottomSelfAsRoots)
			return super.equals(obj);
		else
			return false;
	}
	
	/**
	 * 0x236449 keeps this hash apart from the bottom-total variant's 0x236439 for the same
	 * entities.
	 */
	public int hashCode() {
		return 0x236449 ^ super.hashCode();
	}

	public String toString() {
		return "a called filter entity bottom self root finder for the following " + getEntities().length
				+ " entities:" + getEnititesAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writeEntites(writer);
	}
	
	public CalledRootFinder createRootFinder() {
		return new CalledEntityBottomSelfRootFinder(getEntities());
	}
	
	private static final String TAG = "create called filter combiner bottom self root finder";
	public String getTag() { return TAG; }

}
