/*
 * Packet linking a numeric object id to the ClassObject describing its class.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObject;

public interface ObjectIdentificationEvent extends ProfilingPacket {
	public long getObjectId();
	public ClassObject getClassObject();
}
