/*
 * Turns a selection of class loaders, stored with a method filter and an inline filter by
 * LoadersWithInlineBase, into an element that yields a calling root finder. The base class holds
 * all the state, reads it from a ResourceReader and builds the finder. This class adds the
 * type-gated equality, a description and the tag naming the element kind.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.LoadersWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create calling root finders
 * that create roots depending on class loaders
 * 
 */
public final class UseLoadersAsCallingRoots extends
        LoadersWithInlineBase implements CallingRootFinderElement {

    /** The main constructor */
	public UseLoadersAsCallingRoots(ClassLoaderObject[] loaders,
			MethodFilter filter, MethodFilter inlineFilter) {
		super(loaders, filter, inlineFilter);
	}

    /** Reader constructor */
	public UseLoadersAsCallingRoots(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Only another UseLoadersAsCallingRoots reaches the base comparison, so a called-root
		// element over the same loaders and filters is never equal to this one.
		if (obj instanceof UseLoadersAsCallingRoots) {
			return super.equals(obj);
		}
		return false;
	}
	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a calling root finder for the selected class loaders "
			+ Arrays.toString(getLoaders())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement#createRootFinder() 
	 */
	public CallingRootFinder createRootFinder() {
		return asCallingRootFinder();
	}

	private static final String TAG = "create calling root finder from class loaders";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}

}
