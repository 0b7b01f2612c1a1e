/*
 * Marks a request for the blocked-calling method statistic grouped by package in the
 * synchronization trace. It carries no data, so its type and fixed tag identify it, and its stream
 * form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCallingMethodStatisticByPackageProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked calling method statistic by package provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByPackageProvider()
	{
	}

	/**
	 * Consumes nothing, leaving the stream position unchanged, to match write.
	 */
	public CreateBlockedCallingMethodStatisticByPackageProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingMethodStatisticByPackageProvider;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Constant text gives one shared hash, consistent with equals accepting any instance of
		// this class.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked calling method statistic by paqckage provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
