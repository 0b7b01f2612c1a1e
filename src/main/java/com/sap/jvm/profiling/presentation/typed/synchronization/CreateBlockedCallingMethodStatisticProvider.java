/*
 * Marks a request for the flat blocked-calling method statistic in the synchronization trace. It
 * has no fields, so it is identified by type and tag, and it serializes to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCallingMethodStatisticProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked calling method statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticProvider()
	{
	}

	/**
	 * Consumes nothing from the stream, keeping it symmetric with write.
	 */
	public CreateBlockedCallingMethodStatisticProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingMethodStatisticProvider;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Derived from constant text, so every instance has one hash, matching equals accepting
		// any instance.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked calling method statistic provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
