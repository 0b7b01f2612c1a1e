/*
 * Marks a request for the blocked-calling method statistic grouped by class loader in the
 * synchronization trace. It has no state, so its type and tag identify it, and write and the
 * reading constructor exchange no bytes.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCallingMethodStatisticByClassLoaderProvider implements ResourceNameElement
{
	private static final String	TAG	= "create blocked calling method statistic by class loader provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByClassLoaderProvider()
	{
	}

	/**
	 * Consumes nothing from the stream, so the caller's next read starts where it did before this
	 * call.
	 */
	public CreateBlockedCallingMethodStatisticByClassLoaderProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingMethodStatisticByClassLoaderProvider;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Every instance prints the same text, so all share one hash, in line with equals
		// accepting any instance.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked calling method statistic by class loader provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
