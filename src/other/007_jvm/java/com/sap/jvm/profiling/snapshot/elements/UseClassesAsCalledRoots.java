/*
 * Describes a called root finder built from selected classes, a method filter and an inline
 * filter, all held by ClassesWithInlineBase, which also builds the finder through
 * asCalledRootFinder. This class adds only a tag, a type-specific equals and a description.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Use the given classes as roots for the call tree
 */
public final class UseClassesAsCalledRoots extends ClassesWithInlineBase implements CalledRootFinderElement {

	public UseClassesAsCalledRoots(ClassObject[] classes, MethodFilter filter, MethodFilter inlineFilter) {
		super(classes, filter, inlineFilter);
	}
	
	public UseClassesAsCalledRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/**
	 * Requires this exact type before deferring to the base class; hashCode is not overridden
	 * here, so the base version applies.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UseClassesAsCalledRoots)
			return super.equals(obj);
		else
			return false;
	}
	
	public String toString() {
		return "create a called root finder for the selected classes " + Arrays.toString(getClasses()) + " with inline filter " + getInlineFilter();
	}
	
	public CalledRootFinder createRootFinder() {
		return asCalledRootFinder();
	}

	private static final String TAG = "create called root finder from classes";
	public String getTag() { return TAG; }
}
