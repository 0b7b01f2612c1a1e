/*
 * Decides for each packet whether it is kept, given its position and the total packet count.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface PacketMatcher {
  public boolean isMatch(ProfilingPacket packet, long packetNr, long totalPackets);
}
