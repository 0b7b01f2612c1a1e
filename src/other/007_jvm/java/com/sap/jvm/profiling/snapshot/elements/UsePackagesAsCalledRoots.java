package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create called root finders that create
 * roots depending on packages excluding the sub packages of the given
 * package names
 * 
 */
public final class UsePackagesAsCalledRoots extends PackagesWithInlineBase
        implements CalledRootFinderElement {
	
    /** The main constructor */
	public UsePackagesAsCalledRoots(PackageName[] packages, MethodFilter filter, MethodFilter inlineFilter) {
		super(packages, filter, inlineFilter);
	}

    /** Reader constructor */
    public UsePackagesAsCalledRoots(ResourceReader reader) throws IOException {
		// Passes false, while the sub-package variants pass true to the same base. The main
		// constructor takes no such argument, so this value must stay tied to this class.
		super(reader, false);
	}
	
	/*
	 * Implementation of Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// The class is final, so only another UsePackagesAsCalledRoots passes. The sub-package and
		// calling variants never compare equal to it.
		if (obj instanceof UsePackagesAsCalledRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a called root finder for the selected packages "
			+ Arrays.toString(getPackages())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement#createRootFinder() 
	 */
	public CalledRootFinder createRootFinder() {
		// The base class builds the finder from the stored packages and filters.
		return asCalledRootFinder();
	}

	private static final String TAG = "create called root finder from packages";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}
}
