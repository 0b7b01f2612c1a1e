/*
 * Stateless marker for creating a blocked-calling statistic per thread name. With no fields, all
 * instances compare equal, share the hash of the fixed toString text, and serialize to nothing in
 * both directions.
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
public final class CreateBlockedCallingThreadNameStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked calling thread name statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateBlockedCallingThreadNameStatisticController()
	{
	}
	
	/**
	 * The reader is not read from, mirroring the empty write; adding state would require changing
	 * both in the same order.
	 */
	public CreateBlockedCallingThreadNameStatisticController(ResourceReader reader) throws IOException {		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingThreadNameStatisticController;
	}
	
	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return "a blocked calling thread name statistic controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException  
	{
		// do nothing
	}
	
}
