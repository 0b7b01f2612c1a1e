/*
 * Names a request parameterized by a single int annotation slot, its only state. Write stores the
 * slot as a 32-bit int, and the reader constructor restores it, so a write followed by a read
 * rebuilds an equal instance.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingThreadAnnotationStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking thread annotation statistic controller";

	public String getTag() {
		return TAG;
	}
	
	private final int annotationSlot;
	
	
	public CreateBlockingThreadAnnotationStatisticController(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}
	

	/**
	 * Reads the one int32 that write emits. The two methods must keep the same number and order of
	 * values.
	 */
	public CreateBlockingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
		annotationSlot = reader.readInt32 ();
	}
	
	
	/**
	 * Equal only when the slots match, for example 5 and 5. Any other type or null gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateBlockingThreadAnnotationStatisticController)) {
			return false;
		}
		
		CreateBlockingThreadAnnotationStatisticController tmp = (CreateBlockingThreadAnnotationStatisticController)obj;
		
		return tmp.annotationSlot == annotationSlot;
	}

	
	/**
	 * The slot is used directly as the hash, so equal slots give equal hashes; slot 7 hashes to 7.
	 */
	@Override
	public int hashCode() {
		return annotationSlot;
	}


	@Override
	public String toString() {
		return "a blocking thread annotation statistic controller";
	}


	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32 (annotationSlot);
	}
	
	
	public int getAnnotationSlot () {
		return annotationSlot;
	}
	
}
