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
 * This class is used to create called root finders
 * that create roots depending on packages and their sub packages
 * 
 */
public final class UseSubPackagesAsCalledRoots extends PackagesWithInlineBase
        implements CalledRootFinderElement {
	
    /** The main constructor */
	public UseSubPackagesAsCalledRoots(PackageName[] packages,
            MethodFilter filter, MethodFilter inlineFilter) {
		super(packages, filter, inlineFilter);
	}

    /** Reader constructor */
    public UseSubPackagesAsCalledRoots(ResourceReader reader) throws IOException {
        // Passes true, while the package-only variants pass false to the same base. The main
        // constructor has no such argument, so this value must stay tied to this class.
        super(reader, true);
    }
    
    /*
     * Implementation of Object#equals()
     */
	@Override
	public boolean equals(Object obj) {
		// The class is final, so only another UseSubPackagesAsCalledRoots passes.
		// UsePackagesAsCalledRoots with the same packages stays unequal.
		if (obj instanceof UseSubPackagesAsCalledRoots) {
			return super.equals(obj);
		}
		return false;
	}

	/*
	 * Implementation of Object#toString()
	 */
	@Override
	public String toString() {
		return "create a called root finder for the selected packages and sub packages "
			+ Arrays.toString(getPackages())
			+ " with inline filter "
			+ getInlineFilter();
	}

	/*
	 * Implementation of interface com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement#createRootFinder() 
	 */
	public CalledRootFinder createRootFinder() {
		// The base class builds the finder. asCalledRootFinder makes it the called variant.
		return asCalledRootFinder();
	}
	
	private static final String TAG = "create called root finder from packages and sub packages";

    /*
     * Implementation of Element#getTag()
     */
	public String getTag() {
		return TAG;
	}
}
