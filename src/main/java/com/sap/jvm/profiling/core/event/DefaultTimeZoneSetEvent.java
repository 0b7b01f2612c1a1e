package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * The zone id is a plain string; compare SystemInfo.getDefaultTimeZone.
 */
public interface DefaultTimeZoneSetEvent extends ProfilingPacket {
	/**
	 * @return time zone id as string
	 */
	String getTimeZoneId();
}
