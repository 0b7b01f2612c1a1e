/*
 * Stateless marker for creating a blocked-calling method tree of the synchronization trace. Since
 * there are no fields, any two instances are equal and share one hash, and write and the reader
 * constructor are both empty.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The create trace controller is responsible to create a tree data structure for the trace recording.
 *
 */
public final class CreateBlockedCallingMethodTreeController implements ResourceNameElement{

	private static final String TAG = "create blocked calling method tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateBlockedCallingMethodTreeController()
	{
	}
	
	public CreateBlockedCallingMethodTreeController(ResourceReader reader) throws IOException {
		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingMethodTreeController;
	}
	
	@Override
	public int hashCode()
	{
		// Hashing the constant toString text gives every instance the same hash, as equals
		// requires.
		return this.toString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return "a blocked calling method tree controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException 
	{
		
	}
	
}
