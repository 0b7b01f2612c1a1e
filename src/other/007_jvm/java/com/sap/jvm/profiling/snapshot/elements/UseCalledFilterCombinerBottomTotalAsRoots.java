/*
 * Describes a called root finder built from a list of filter entities that yields a new
 * CalledEntityBottomTotalRootFinder on each createRootFinder call. Storing and persisting the
 * entities comes from ElementWithFilterEntities: write calls writeEntites and the reader
 * constructor calls the base, so both use its format.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledEntityBottomTotalRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class UseCalledFilterCombinerBottomTotalAsRoots extends ElementWithFilterEntities implements CalledRootFinderElement {
	
	public UseCalledFilterCombinerBottomTotalAsRoots(FilterEntity[] entities) {
		super(entities);
	}
	
	public UseCalledFilterCombinerBottomTotalAsRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/**
	 * Only this class passes the instanceof check, so the bottom-self variant is never equal to
	 * it.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UseCalledFilterCombinerBottomTotalAsRoots)
			return super.equals(obj);
		else
			return false;
	}
	
	public int hashCode() {
		return 0x236439 ^ super.hashCode();
	}

	public String toString() {
		// For three entities the text reads "for the following 3 entities:" followed by
		// getEnititesAsString(true).
		return "a called filter entity bottom total root finder for the following " + getEntities().length
				+ " entities:" + getEnititesAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writeEntites(writer);
	}
	
	public CalledRootFinder createRootFinder() {
		return new CalledEntityBottomTotalRootFinder(getEntities());
	}
	
	private static final String TAG = "create called filter combiner bottom total root finder";
	public String getTag() { return TAG; }
}
