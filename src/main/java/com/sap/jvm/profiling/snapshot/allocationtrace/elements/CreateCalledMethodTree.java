package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Purpose is to receive a method tree statistics using the called method as first context element.
 */
public final class CreateCalledMethodTree implements
        ResourceNameElement {

    /** 
	 * tag for this class
	 */
	private final static String TAG = "create called method tree for the allocation trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Constructor.
	 */
	public CreateCalledMethodTree() {
		super();
	}

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodTree(final ResourceReader reader) throws IOException {
        // Nothing is read, because the serialized form is empty, which mirrors write.
        super();
    }
    
	@Override
	public boolean equals(final Object obj) {
		// With no fields, the class alone decides equality.
		return obj instanceof CreateCalledMethodTree;
	}

	@Override
	public int hashCode() {
		// Derived from the fixed description, so equal instances always share a hash. Rewording
		// toString changes it.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method tree for the allocation trace";
	}

    /**
     * Writes nothing, so any added field must be read in the reader constructor too.
     */
    public void write(ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
