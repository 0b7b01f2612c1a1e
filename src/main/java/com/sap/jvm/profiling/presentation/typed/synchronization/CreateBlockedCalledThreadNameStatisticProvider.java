/*
 * Marks a request for the blocked-called statistic grouped by thread name in the synchronization
 * trace. It carries no state, so it is identified by type and tag, and its serialized form is
 * empty.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCalledThreadNameStatisticProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked called thread name statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledThreadNameStatisticProvider()
	{
	}

	/**
	 * Reads nothing, so the stream position stays unchanged, mirroring write.
	 */
	public CreateBlockedCalledThreadNameStatisticProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCalledThreadNameStatisticProvider;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Constant text yields one hash for every instance, matching equals treating all instances
		// as equal.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked called thread name statistic provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
