/*
 * Snapshot element identified only by an integer id. The id is read from and written to the
 * resource stream as a single int32 with no version prefix. Equality and hashing both use only
 * that id, so two elements with the same id are interchangeable in hashed collections.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

public final class PerformanceHotspotSnapshotElement implements SnapshotElement {

    private static final String TAG = "performance hotspot snapshot element";

    public String getTag() {
        return TAG;
    }
    
	private final int id;
	
	public PerformanceHotspotSnapshotElement(int id){
		this.id = id;
	}

	public PerformanceHotspotSnapshotElement(ResourceReader reader) throws IOException {
		this.id = reader.readInt32();
	}
	
	public int getId(){
		return this.id;
	}

	@Override
	public int hashCode(){
		return this.id;
	}
	
	@Override
	public String toString(){
		// The text is fixed and leaves out the id, so different elements print the same.
		return "performance hotspot snapshot element";
	}

	@Override
	public boolean equals(Object obj){
		if (obj!=null && obj instanceof PerformanceHotspotSnapshotElement){
			PerformanceHotspotSnapshotElement other = (PerformanceHotspotSnapshotElement)obj;
			return other.id == this.id;
		} else {
			return false;
		}
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeInt32(this.id);
	}
}
