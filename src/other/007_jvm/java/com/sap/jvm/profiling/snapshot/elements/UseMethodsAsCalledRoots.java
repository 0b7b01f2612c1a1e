/*
 * Stores selected methods with a method filter and an inline filter in MethodsWithInlineBase and
 * produces called root finders from them. The finder is built here from the two filters alone, so
 * the methods array only shows up in toString.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodFilterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create called root finders
 * that create roots depending on methods
 * 
 */
public final class UseMethodsAsCalledRoots extends
        MethodsWithInlineBase implements CalledRootFinderElement {
    /** The main constructor */
	public UseMethodsAsCalledRoots(MethodObject[] methods,
			MethodFilter filter, MethodFilter inlineFilter) {
		super(methods, filter, inlineFilter);
	}

    /** Reader constructor */
	public UseMethodsAsCalledRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Gating on this final class keeps a calling-root element over the same methods and
		// filters from comparing equal to this one.
		if (obj instanceof UseMethodsAsCalledRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a called root finder for the selected methods "
			+ Arrays.toString(getMethods())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement#createRootFinder()
	 */
	public CalledRootFinder createRootFinder() {
		// Each call creates a new CalledMethodFilterRootFinder from the base's filter and inline
		// filter; which methods it matches depends on those filters, not on getMethods.
		return new CalledMethodFilterRootFinder(getFilter(), getInlineFilter());
	}

	private static final String TAG = "create called root finder from methods";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}

}
