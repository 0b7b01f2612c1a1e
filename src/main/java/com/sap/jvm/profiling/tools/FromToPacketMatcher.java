/*
 * Accepts packets whose position lies in the inclusive range from..to: with from 3 and to 5,
 * packets 3, 4 and 5 match, and a from greater than to matches nothing.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.core.ProfilingPacket;

public class FromToPacketMatcher implements PacketMatcher {
  private final long from;
  private final long to;
  
  public FromToPacketMatcher(long from, long to) {
    this.from = from;
    this.to = to;
  }
  
  @Override
  public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets) {
    return packetNr >= from && packetNr <= to;
  }

}
