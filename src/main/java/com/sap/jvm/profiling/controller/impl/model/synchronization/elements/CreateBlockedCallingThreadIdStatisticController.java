/*
 * Stateless marker for creating a blocked-calling statistic per thread id. It has no fields, so
 * equality is a type check, every instance hashes the same constant text, and serialization
 * carries no bytes.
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
public final class CreateBlockedCallingThreadIdStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked calling thread id statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateBlockedCallingThreadIdStatisticController()
	{
	}
	
	/**
	 * Reads nothing from the reader, matching write, which leaves the writer untouched.
	 */
	public CreateBlockedCallingThreadIdStatisticController(ResourceReader reader) throws IOException {		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingThreadIdStatisticController;
	}
	
	@Override
	public int hashCode()
	{
		// A shared hash keeps hashCode consistent with equals.
		return this.toString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return "a blocked calling thread id statistic controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException  
	{
		// do nothing
	}

}
