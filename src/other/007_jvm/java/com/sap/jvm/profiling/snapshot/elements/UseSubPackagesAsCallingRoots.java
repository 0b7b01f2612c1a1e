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
 * This class is used to create calling root finders
 * that create roots depending on packages and their sub packages
 * 
 */
public final class UseSubPackagesAsCallingRoots extends PackagesWithInlineBase
        implements CallingRootFinderElement {
	
    /** The main constructor */
	public UseSubPackagesAsCallingRoots(PackageName[] packages,
            MethodFilter filter, MethodFilter inlineFilter) {
		super(packages, filter, inlineFilter);
	}

    /** Reader constructor */
    public UseSubPackagesAsCallingRoots(ResourceReader reader) throws IOException {
        // Passes true, while the package-only variants pass false to the same base. The main
        // constructor takes no such argument, so this value must stay tied to this class.
        super(reader, true);
    }
    
    /*
     * Implementation of Object#equals()
     */
	@Override
	public boolean equals(Object obj) {
		// Only another UseSubPackagesAsCallingRoots passes, since the class is final.
		// UsePackagesAsCallingRoots with the same packages and filters stays unequal.
		if (obj instanceof UseSubPackagesAsCallingRoots) {
			return super.equals(obj);
		}
		return false;
	}
	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a calling root finder for the selected packages and sub packages "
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
	
	private static final String TAG = "create calling root finder from packages and sub packages";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}
}
