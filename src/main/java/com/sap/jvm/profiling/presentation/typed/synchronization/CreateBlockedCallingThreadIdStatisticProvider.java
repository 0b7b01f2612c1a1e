/*
 * Marks a request for the blocked-calling statistic grouped by thread id in the synchronization
 * trace. It has no fields, so it is identified by type and tag, and its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCallingThreadIdStatisticProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked calling thread id statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingThreadIdStatisticProvider()
	{
	}

	/**
	 * Consumes no bytes, so the stream position stays unchanged, matching the empty write.
	 */
	public CreateBlockedCallingThreadIdStatisticProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCallingThreadIdStatisticProvider;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Constant text means every instance shares one hash, in line with equals accepting any
		// instance of this class.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked calling thread id statistic provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
