/*
 * Interface for iterators that step through the values of a named resource, either from events
 * read through getEventReader or otherwise, as usesEvents reports. They also expose the resource
 * they depend on and their progress reporter.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * 
 * This interface defines the superset of value iteration functionality over resources.
 * 
 */
public interface BasicValueIterator<V extends Value<V>> {
	
	/**
	 * Result codes of nextOrRead: a value is ready, a read happened without yielding a value, or
	 * the input is exhausted.
	 */
	public static final int VALUE_AVAILABLE = 0;
	public static final int READ_PERFORMED = 1;
	public static final int FINISHED = 2;
	
	public V getValue();
	public V getEmptyValue();
	public boolean next() throws IOException, OperationCanceledException;
	
	public ProfilingReader getEventReader();
	public ResourceName getResourceName();
	public boolean usesEvents();
	public ResourceName getDependent();
	public int nextOrRead() throws IOException;
	public ProgressReporter getReporter();
}
