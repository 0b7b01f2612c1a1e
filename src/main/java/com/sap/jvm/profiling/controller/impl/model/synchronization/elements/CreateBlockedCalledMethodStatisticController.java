/*
 * Stateless marker for creating a blocked-called method statistic of the synchronization trace.
 * With no fields, equality reduces to a type check, the hash is that of a constant string, and
 * serialization is empty in both directions.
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
public final class CreateBlockedCalledMethodStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked called method statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateBlockedCalledMethodStatisticController()
	{
	}
	
	/**
	 * Reads nothing, matching write; if write ever emits data, this constructor must read it back
	 * in the same order.
	 */
	public CreateBlockedCalledMethodStatisticController(ResourceReader reader) throws IOException {		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCalledMethodStatisticController;
	}
	
	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return "a blocked called method statistic controller for the synchronization trace";
	}
	
	public void write(ResourceWriter writer) throws IOException  
	{
	
	}
	
}
