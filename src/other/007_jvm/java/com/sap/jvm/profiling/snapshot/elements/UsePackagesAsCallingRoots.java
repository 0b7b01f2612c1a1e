package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create calling root finders that create
 * roots depending on packages excluding the sub packages of the given
 * package names
 * 
 */
public final class UsePackagesAsCallingRoots extends PackagesWithInlineBase
        implements CallingRootFinderElement {
	
    /** The main constructor */
	public UsePackagesAsCallingRoots(PackageName[] packages, MethodFilter filter, MethodFilter inlineFilter) {
		super(packages, filter, inlineFilter);
	}

    /** Reader constructor */
	public UsePackagesAsCallingRoots(ResourceReader reader) throws IOException {
		// Passes false, while the sub-package variants pass true to the same base. The main
		// constructor has no such argument, so keep this value tied to this class.
		super(reader, false);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Only another UsePackagesAsCallingRoots passes, since the class is final. The sub-package
		// and called variants never compare equal to it.
		if (obj instanceof UsePackagesAsCallingRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a calling root finder for the selected packages "
			+ Arrays.toString(getPackages())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement#createRootFinder()
	 */
	public CallingRootFinder createRootFinder() {
		// The base class builds the finder. asCallingRootFinder makes it the calling variant.
		return asCallingRootFinder();
	}

	private static final String TAG = "create calling root finder from packages";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}
}
