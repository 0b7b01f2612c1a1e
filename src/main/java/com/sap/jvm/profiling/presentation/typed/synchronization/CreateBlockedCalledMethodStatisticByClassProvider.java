/*
 * Marks a request for the blocked-called method statistic grouped by class in the synchronization
 * trace. It has no fields, so write emits nothing and the reading constructor consumes nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCalledMethodStatisticByClassProvider implements ResourceNameElement
{
	private static final String	TAG	= "create blocked called method statistic by class provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledMethodStatisticByClassProvider()
	{
	}

	/**
	 * Consumes no bytes, matching write, so whatever follows in the stream is read next by the
	 * caller.
	 */
	public CreateBlockedCalledMethodStatisticByClassProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCalledMethodStatisticByClassProvider;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The text is constant, so all instances share one hash, consistent with equals accepting
		// any instance of this class.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked called method statistic by class provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
