/*
 * Combines matchers so that a packet is accepted as soon as any one of them accepts it, checking
 * them in order and stopping at the first hit; with no matchers it accepts nothing.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.core.ProfilingPacket;

public class OrPacketMatcher implements PacketMatcher {
  
  private final PacketMatcher[] matchers;

  public OrPacketMatcher(PacketMatcher... matchers) {
    this.matchers = matchers;
  }

  @Override
  public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets) {
    for (PacketMatcher matcher : matchers) {
      if (matcher.isMatch(packet, packetNr, totalPackets)) {
        return true;
      }
    }
    return false;
  }

}
