/*
 * Element that filters the performance hotspot trace by a set of running types. Its serialized
 * form is the version, then an int32 count, then each RunningType in its own versioned encoding.
 * The reader constructor and write follow this same order and must be changed together.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;

public class FilterByRunningType implements ResourceNameElement {
	private static final String TAG = 
			"filter by running type for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	private static final int VERSION = 0;
	
	private final RunningType[] types;
	
	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show up in this
	 * filter.
	 */
	public FilterByRunningType(RunningType[] types){
		this.types = types;
	}
	
	public FilterByRunningType(ResourceReader reader) throws IOException{
		reader.readVersion(VERSION);
		
		// A negative count makes the array allocation throw NegativeArraySizeException.
		int length = reader.readInt32();
		this.types = new RunningType[length];
		
		for(int i=0; i<this.types.length; i++){
			this.types[i] = RunningType.read(reader);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof FilterByRunningType) {
			FilterByRunningType other = (FilterByRunningType) obj;
			
			// The comparison depends on order: [COMPILED, NATIVE] and [NATIVE, COMPILED] are not
			// equal.
			return Arrays.equals(this.types, other.types);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode() ^ Arrays.hashCode(this.types);
	}

	@Override
	public String toString() {
		return "filter by running type " + Arrays.toString(this.types) + " for the performance hotspot trace";
	}

	public RunningType[] getRunningTypes() {
		// Returns a copy, so callers cannot change the stored types.
		return this.types.clone();
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException{
		resourceWriter.writeVersion(VERSION);

		resourceWriter.writeInt32(this.types.length);
		for(RunningType type : this.types) {
			type.write(resourceWriter);
		}
	}
}
