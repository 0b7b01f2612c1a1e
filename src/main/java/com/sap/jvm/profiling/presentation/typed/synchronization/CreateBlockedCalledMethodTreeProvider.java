/*
 * Marks a request for the blocked-called method tree in the synchronization trace. It carries no
 * data, so its type and fixed tag identify it, and it serializes to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedCalledMethodTreeProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked called method tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledMethodTreeProvider()
	{
	}

	/**
	 * Reads nothing, so the stream position is unchanged, mirroring write.
	 */
	public CreateBlockedCalledMethodTreeProvider(ResourceReader input) throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCalledMethodTreeProvider;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The text is constant, so every instance has one hash, matching equals accepting any
		// instance of this class.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "blocked called method tree provider for the synchronization trace";
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
	}
}
