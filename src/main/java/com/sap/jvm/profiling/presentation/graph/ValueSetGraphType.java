/*
 * Immutable graph kind code, one of the three constants, that can be saved and restored through
 * resource writers and readers.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class ValueSetGraphType
{
	public static final int PIE_CHART = 0;
	
	public static final int PERCENTAGE_BAR_GRAPH = 1;
	
	public static final int VALUE_BAR_GRAPH = 2;
	
	private static final int VERSION = 0;
	
	private final int type;
	
	public ValueSetGraphType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Reads what write produces: a version checked against VERSION, then the type as a 32-bit int.
	 */
	public ValueSetGraphType(ResourceReader reader) throws IOException
	{
		reader.readVersion(VERSION, VERSION);
		
		type = reader.readInt32();
	}

	public int getType()
	{
		return type;
	}
	
	public void write(ResourceWriter writer) throws IOException
	{
		writer.writeVersion(VERSION);
		
		writer.writeInt32(type);
	}
}
