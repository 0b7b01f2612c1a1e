/*
 * Stores selected methods with a method filter and an inline filter in MethodsWithInlineBase and
 * exposes them as an element that yields calling root finders. The base holds the state, reads it
 * and builds the finder through asCallingRootFinder. This class adds type-gated equality, a
 * description listing the methods and inline filter, and the tag identifying this element kind.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create calling root finders
 * that create roots depending on methods
 * 
 */
public final class UseMethodsAsCallingRoots extends
        MethodsWithInlineBase implements CallingRootFinderElement {

    /** The main constructor */
	public UseMethodsAsCallingRoots(MethodObject[] methods,
			MethodFilter filter, MethodFilter inlineFilter) {
		super(methods, filter, inlineFilter);
	}

    /** Reader constructor */
	public UseMethodsAsCallingRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Only this exact class reaches the base comparison, so the called-root element over
		// identical methods and filters is never equal to it.
		if (obj instanceof UseMethodsAsCallingRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a calling root finder for the selected methods "
			+ Arrays.toString(getMethods())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement#createRootFinder() 
	 */
	public CallingRootFinder createRootFinder() {
		// Delegates to the base, which builds the finder from its stored state.
		return asCallingRootFinder();
	}

	private static final String TAG = "create calling root finder from methods";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}

}
