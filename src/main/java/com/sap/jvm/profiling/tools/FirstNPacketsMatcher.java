/*
 * Accepts packets whose one-based position is at most n, so an n of 0 or less accepts nothing.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.core.ProfilingPacket;

public class FirstNPacketsMatcher implements PacketMatcher {
  private final long firstPackets;
  
  public FirstNPacketsMatcher(long n) {
    this.firstPackets = n;
  }
  
  @Override
  public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets) {
    return packetNr <= firstPackets;
  }

}
