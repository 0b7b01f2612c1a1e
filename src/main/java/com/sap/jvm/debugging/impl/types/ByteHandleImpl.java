/*
 * Holds a byte value locally, with no remote object behind it; its type name is "byte".
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ByteHandle;

public final class ByteHandleImpl extends AbstractPrimitiveValueHandle implements ByteHandle 
{
	private final byte value;
	
	public ByteHandleImpl(byte value) 
	{
		this.value = value;
	}
	
	public byte get() 
	{
		return value;
	}
	
	public String getTypeName() 
	{
		return Byte.TYPE.getName();
	}
}
