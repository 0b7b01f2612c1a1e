/*
 * Names a request that takes one int annotation slot, which is its only state and the only data it
 * serializes. Write emits the slot as a 32-bit int, and the reader constructor reads it back, so a
 * written instance reads back equal to the original.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadAnnotationStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling thread annotation statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	private final int annotationSlot;
	
	
	public CreateBlockingCallingThreadAnnotationStatisticController(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}
	

	/**
	 * Reads exactly the single int32 that write emits. The two methods must stay matched in count
	 * and order of values.
	 */
	public CreateBlockingCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
		annotationSlot = reader.readInt32 ();
	}
	
	
	/**
	 * Two instances are equal only when their slots match, for example slot 2 against slot 2.
	 * Another type or null returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateBlockingCallingThreadAnnotationStatisticController)) {
			return false;
		}
		
		CreateBlockingCallingThreadAnnotationStatisticController tmp = (CreateBlockingCallingThreadAnnotationStatisticController)obj;
		
		return tmp.annotationSlot == annotationSlot;
	}

	
	/**
	 * The slot itself serves as the hash, so equal slots hash equally; for example, slot 3 hashes
	 * to 3.
	 */
	@Override
	public int hashCode() {
		return annotationSlot;
	}


	@Override
	public String toString() {
		return "a blocking calling thread annotation statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32 (annotationSlot);
	}
	
	
	public int getAnnotationSlot () {
		return annotationSlot;
	}
	
}
