/*
 * Carries the method filters for a blocked-called filter statistic in the synchronization trace.
 * Storing, reading and writing the filters is left to ElementWithMethodFilters. This class adds a
 * fixed tag, a type check in equals, a type-specific hash and a text form.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateBlockedCalledFilterStatisticProvider extends ElementWithMethodFilters implements ResourceNameElement
{
	private static final String	TAG	= "create blocked called filter statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledFilterStatisticProvider(MethodFilter[] filters)
	{
		super(filters);
	}

	/**
	 * Lets the superclass consume the filters from the stream, so what is read here is whatever
	 * writeFilters emitted in write.
	 */
	public CreateBlockedCalledFilterStatisticProvider(ResourceReader input) throws IOException
	{
		super(input);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Requires this exact class before delegating, so an instance of another
		// ElementWithMethodFilters subclass always yields false here.
		if (obj instanceof CreateBlockedCalledFilterStatisticProvider)
		{
			return super.equals(obj);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// XORs a fixed constant into the superclass hash, so this type's hash differs from the
		// plain superclass hash for the same filters.
		return 0x78643a1 ^ super.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "the blocked called filter statistic provider for the synchronization trace containing the following " + getFilters().length + " filters:" + getFiltersAsString(true);
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
		writeFilters(output);		
	}
}
