package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.LoadersWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create called root finders
 * that create roots depending on class loaders
 * 
 */
public final class UseLoadersAsCalledRoots extends
        LoadersWithInlineBase implements CalledRootFinderElement {

    /** The main constructor */
	public UseLoadersAsCalledRoots(ClassLoaderObject[] loaders,
			MethodFilter filter, MethodFilter inlineFilter) {
		super(loaders, filter, inlineFilter);
	}

    /** Reader constructor */
	public UseLoadersAsCalledRoots(ResourceReader reader) throws IOException {
		super(reader);
	}

	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Only another UseLoadersAsCalledRoots passes, since the class is final. A calling-root
		// element over the same loaders stays unequal even if the base state matches. The base
		// class compares the loaders and filters.
		if (obj instanceof UseLoadersAsCalledRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a called root finder for the selected class loaders "
			+ Arrays.toString(getLoaders())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement#createRootFinder()
	 */
	public CalledRootFinder createRootFinder() {
		// The base class builds the finder. asCalledRootFinder, not asCallingRootFinder, is the
		// one difference from the calling variant.
		return asCalledRootFinder();
	}

	private static final String TAG = "create called root finder from class loaders";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}

}
