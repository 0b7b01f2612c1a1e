/*
 * Turns a selection of classes, held with a method filter and an inline filter by
 * ClassesWithInlineBase, into an element that yields a calling root finder. The base class owns
 * the stored state, reads it back and builds the finder. This class adds the type check in
 * equality, a readable description and a fixed tag that identifies the element kind.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create calling root finders
 * that create roots depending on classes
 * 
 */
public final class UseClassesAsCallingRoots extends
        ClassesWithInlineBase implements CallingRootFinderElement {
	
    /** The main constructor */
	public UseClassesAsCallingRoots(ClassObject[] classes,
			MethodFilter filter, MethodFilter inlineFilter) {
		super(classes, filter, inlineFilter);
	}

    /** Reader constructor */
	public UseClassesAsCallingRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// The instanceof test on this final class stops elements of other kinds built on the same
		// base from comparing equal to this one, even when their classes and filters are
		// identical.
		if (obj instanceof UseClassesAsCallingRoots) {
			return super.equals(obj);
		}
		return false;
	}
	
	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a calling root finder for the selected classes "
			+ Arrays.toString(getClasses())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement#createRootFinder() 
	 */
	public CallingRootFinder createRootFinder() {
		return asCallingRootFinder();
	}

	private static final String TAG = "create calling root finder from classes";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}
}
