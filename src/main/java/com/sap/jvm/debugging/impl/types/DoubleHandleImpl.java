/*
 * Holds a double value locally, with no remote object behind it; its type name is "double".
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.DoubleHandle;

public final class DoubleHandleImpl extends AbstractPrimitiveValueHandle implements DoubleHandle 
{
	private final double value;
	
	public DoubleHandleImpl(double value) 
	{
		this.value = value;
	}
	
	public double get() 
	{
		return value;
	}
	
	public String getTypeName() 
	{
		return Double.TYPE.getName();
	}
}
