/*
 * Accepts the last n packets: with totalPackets 100 and n 3, positions 98, 99 and 100 give
 * differences 2, 1 and 0, all below 3.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.core.ProfilingPacket;

public class LastNPacketsMatcher implements PacketMatcher {
  
  private final long lastPackets;
  
  public LastNPacketsMatcher(long n) {
    this.lastPackets = n;
  }
  
  @Override
  public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets) {
    return totalPackets - packetNr < lastPackets;
  }

}
