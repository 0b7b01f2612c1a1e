package com.sap.jvm.profiling.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.tools.PacketMatcher;

/**
 * Matches GC statistics which have a time stamp in a given interval
 * The interval is set in the constructor.
 */
public class GcTimeBasedMatcher implements PacketMatcher {
    
    private final long startTime;
    private final long endTime;

    /**
     * Constructs matcher with the given time limits as parameters
     * @param startTime Start limit
     * @param endTime End limit, 0 for no limit
     */
    public GcTimeBasedMatcher(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = (endTime == 0 ? Long.MAX_VALUE : endTime);
    }

    /**
     * Both bounds are inclusive. Every packet is cast to GcStatistic, so any other packet type
     * throws ClassCastException. packetNr and totalPackets are not used.
     */
    public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets) {
    	long ts = ((GcStatistic) packet).getTimestamp();
    	return ts >= startTime && ts <= endTime;
    }

}
