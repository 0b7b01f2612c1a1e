/*
 * Holds a monitor-entered event read from a ResourceReader: thread index, timestamp and cumulative
 * safepoint time, printed and re-written in that same order. Unlike the enter and exit events it
 * carries no id, object id or stack trace.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

import java.io.IOException;

public abstract class SyncEnteredEventImpl extends ProfilingPacketImpl implements SyncEnteredEvent 
{
    private final char threadIndex;
    private final long timeStamp;
	private final long cumulatedSafepointTime;

    /**
     * Reads thread index, timestamp, then safepoint time. If hasCalculatedTime is false, the
     * safepoint value is a tick count scaled by the OS counter period: 200 ticks at 2.5 gives 500.
     */
    protected SyncEnteredEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException 
    {
        this.threadIndex = reader.readUint16();
        this.timeStamp = reader.readInt64();
        if(hasCalculatedTime)
        {
        	this.cumulatedSafepointTime = reader.readInt64();
        }
        else
        {
        	double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
        	this.cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
        }
    }

    public char getThreadIndex() 
    {
        return this.threadIndex;
    }

    public long getTimeStamp() 
    {
        return this.timeStamp;
    }

    public void print(ProfilingPrintStream stream) 
    {
        stream.printlnPacketHeader(this);
        stream.formatln("Unblocked Thread : %*T", (int) this.threadIndex);
        stream.formatln("Timestamp        : %*t", this.timeStamp);
        stream.formatln("Cumulated safepoint time : %*D", this.cumulatedSafepointTime);
    }

    /**
     * Emits the converted safepoint time, so a reader of this output must treat it as already
     * calculated.
     */
    protected void write(PacketResourceWriter writer, short type) throws IOException 
    {
        writer.initializePacket(type);
        writer.writeUint16(this.threadIndex);
        writer.writeInt64(this.timeStamp);
        writer.writeInt64(this.cumulatedSafepointTime);
        writer.finalizePacket();
    }

	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}
}
