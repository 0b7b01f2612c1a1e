/*
 * Immutable holder for one chunk's position data: its offset, packet count, payload and
 * thread-info offsets, and whether it starts with a continued packet. The constructor fixes all
 * values, and they are exposed only through getters.
 */
package com.sap.jvm.profiling.controller.impl.resource;

public final class ChunkHeaderMetaData {

    private long chunkOffset;

    private int nrOfPackets;

    private long payLoadOffset;

    private long threadInfoOffset;

    private boolean startsWithContinuedPacket;

    public ChunkHeaderMetaData(long chunkOffset, int nrOfPackets, long payLoadOffset, long threadInfoOffset, boolean startsWithContinuedPacket) {
        this.chunkOffset = chunkOffset;
        this.nrOfPackets = nrOfPackets;
        this.payLoadOffset = payLoadOffset;
        this.threadInfoOffset = threadInfoOffset;
        this.startsWithContinuedPacket = startsWithContinuedPacket;
    }

    public long getChunkOffset(){
        return chunkOffset;
    }

    public int getNrOfPackets(){
        return nrOfPackets;
    }

    public long getPayLoadOffset(){
        return payLoadOffset;
    }

    public long getThreadInfoOffset(){
        return threadInfoOffset;
    }

    public boolean startsWithContinuedPacket(){
        return startsWithContinuedPacket;
    }

}
