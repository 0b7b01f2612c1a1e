/*
 * Tagged element for creating a blocked-calling statistic keyed by a single thread annotation
 * slot, its only state. The slot is passed in directly or read as a 32-bit int from a resource
 * reader, and write stores it as the same 32-bit int, so reading and writing stay symmetric.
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
public final class CreateBlockedCallingThreadAnnotationStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked calling thread annotation statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Equality, hash and serialization all depend on this value alone; no range check is applied,
	 * so any int is kept as given.
	 */
	private final int annotationSlot;

	
	public CreateBlockedCallingThreadAnnotationStatisticController(int pAnnotationSlot)
	{
		this.annotationSlot = pAnnotationSlot;
	}
	
	public CreateBlockedCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {		
		this.annotationSlot = reader.readInt32();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof CreateBlockedCallingThreadAnnotationStatisticController))
			return false;
		CreateBlockedCallingThreadAnnotationStatisticController tmp = (CreateBlockedCallingThreadAnnotationStatisticController) obj;
		return tmp.annotationSlot == annotationSlot;
	}
	
	@Override
	public int hashCode()
	{
		// The slot is returned as the hash, so slot 5 hashes to 5; equal slots always give equal
		// hashes.
		return this.annotationSlot;
	}
	
	@Override
	public String toString()
	{
		return "a blocked calling thread annotation statistic controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException  
	{
		writer.writeInt32(this.annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
	
}
