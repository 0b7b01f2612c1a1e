/*
 * Tagged element for creating a blocked-called statistic keyed by one thread annotation slot, an
 * int that is its only state. The slot comes from the int constructor or as a 32-bit int from a
 * resource reader, and write emits it the same way, so a written instance reads back with an equal
 * slot.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The create trace controller is responsible to create a statistic data structure for the trace recording.
 *
 */
public final class CreateBlockedCalledThreadAnnotationStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked called thread annotation statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Drives equals, hashCode and serialization; the code applies no range check, so any int,
	 * including negative ones, is kept as given.
	 */
	private final int annotationSlot;

	
	public CreateBlockedCalledThreadAnnotationStatisticController(int pAnnotationSlot)
	{
		this.annotationSlot = pAnnotationSlot;
	}
	
	public CreateBlockedCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException {		
		this.annotationSlot = reader.readInt32();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof CreateBlockedCalledThreadAnnotationStatisticController))
			return false;
		CreateBlockedCalledThreadAnnotationStatisticController tmp = (CreateBlockedCalledThreadAnnotationStatisticController) obj;
		return tmp.annotationSlot == annotationSlot;
	}
	
	@Override
	public int hashCode()
	{
		// The slot itself is the hash, so slot 3 hashes to 3, consistent with equals comparing
		// only the slot.
		return this.annotationSlot;
	}
	
	@Override
	public String toString()
	{
		return "a blocked called thread annotation statistic controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException  
	{
		writer.writeInt32(this.annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
	
}
