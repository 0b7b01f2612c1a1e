/*
 * Holds the MethodFilter array for a blocked-called filter tree in the synchronization trace. It
 * serializes the array as a version, an int32 count and then each filter in array order. The
 * reading constructor consumes exactly that sequence, so it must change together with write.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class CreateBlockedCalledFilterTreeProvider implements ResourceNameElement
{
	private static final String TAG = "create blocked called filter tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	private static final int VERSION = 0;

	/**
	 * The first constructor stores the given array without copying it, and getFilters returns this
	 * same array.
	 */
	private final MethodFilter[]	filters;

	public CreateBlockedCalledFilterTreeProvider(MethodFilter[] filters)
	{
		this.filters = filters;
	}

	public CreateBlockedCalledFilterTreeProvider(ResourceReader input) throws IOException
	{
		// The version comes first because write emits it first: for two filters the stream holds
		// version 0, then 2, then filter 0 and filter 1.
		input.readVersion(VERSION, VERSION);
		final int nrOfFilters = input.readInt32();
		// A count of zero yields an empty array, and a negative count makes this allocation throw
		// NegativeArraySizeException.
		filters = new MethodFilter[nrOfFilters];
		for (int i = 0; i < nrOfFilters; i++)
		{
			filters[i] = new MethodFilter(input);
		}
	}

	public MethodFilter[] getFilters()
	{
		return filters;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CreateBlockedCalledFilterTreeProvider
			&& Arrays.equals(filters, ((CreateBlockedCalledFilterTreeProvider) obj).filters);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashes the text form, which lists each filter's toString in order.
		return toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(bos);

		ps.println("the blocked called filter tree provider for the synchronization trace containing the following " + filters.length + " filters: ");
		for (int i = 0; i < filters.length; i++)
		{
			ps.println(filters[i].toString());
		}

		ps.close();
		// The String(byte[]) constructor decodes with the platform default charset, the same one
		// the PrintStream used to encode.
		return new String(bos.toByteArray());
	}

	@Override
	public void write(ResourceWriter output) throws IOException
	{
		output.writeVersion(VERSION);
		output.writeInt32(filters.length);
		for (final MethodFilter filter : filters)
		{
			filter.write(output);
		}
	}
}
