/*
 * Represents one thread annotation as a slot number plus a mutable non-null value. The key and
 * description are not stored; each call looks them up by slot in the shared mapping information.
 * save writes the slot as a 16-bit integer followed by the value as a UTF string.
 */
package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class ThreadAnnotationImpl
	implements ThreadAnnotation
{
    private final int slot;
    private UTF8String value;
    private final MappingInformation mapInfo;

	public ThreadAnnotationImpl(int slot, UTF8String value, MappingInformation mapInfo)
	{
		assert(null != value);

        this.slot = slot;
        this.value = value;
        this.mapInfo = mapInfo;
	}

	public UTF8String getKey() {
		return this.mapInfo.getAnnotationKey(slot);
	}
    
	public UTF8String getDescription() {
		return this.mapInfo.getAnnotationDescription(slot);
	}
    
	public UTF8String getValue() {
		return this.value;
	}
    
	public int slot() {
		return this.slot;
	}

	public void setValue(UTF8String value) {
		// Applies the same non-null rule as the constructor, checked only when assertions are
		// enabled.
		assert(null != value);
		
		this.value = value;
	}
	
    public void save(ResourceWriter writer)
    	throws IOException
    {
        writer.writeInt16((short)this.slot);
        writer.writeUTF(this.getValue());
    }
}
