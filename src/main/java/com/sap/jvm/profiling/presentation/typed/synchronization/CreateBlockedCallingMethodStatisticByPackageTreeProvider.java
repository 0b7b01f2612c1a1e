/*
 * Marks a request for the blocked-calling method statistic arranged as a package tree in the
 * synchronization trace. It has no state, so write emits nothing and the reading constructor reads
 * nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCallingMethodStatisticByPackageTreeProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked calling method statistic by package tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByPackageTreeProvider()
	{
	}

	/**
	 * Reads no bytes, so the caller's next read starts at the same position, mirroring the empty
	 * write.
	 */
	public CreateBlockedCallingMethodStatisticByPackageTreeProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingMethodStatisticByPackageTreeProvider;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// All instances print the same text and thus share one hash, which agrees with equals
		// treating every instance as equal.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked calling method statistic by package tree provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
