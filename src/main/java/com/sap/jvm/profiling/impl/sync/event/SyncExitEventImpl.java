/*
 * Decodes a synchronization-exit event into immutable fields and writes it back in the same
 * layout. The layout is id, thread index, timestamp, an optional successor block, safepoint time,
 * object id, stack trace index and lock count; here the stack trace index comes after the object
 * id, unlike in the enter event. Whether the successor block exists at all is decided by the
 * caller's withSuccessor flag, not by the stream, and write must receive the same flag to keep the
 * layout intact.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;

import java.io.IOException;

public abstract class SyncExitEventImpl extends ProfilingPacketImpl implements SyncExitEvent 
{
    private final long id;
	private final char threadIndex;
    private final long timeStamp;
    private final char successorThreadIndex;
    /**
     * False whenever withSuccessor was false at construction, and successorThreadIndex is then 0.
     */
    private final boolean successorThreadAvail;
	private final long cumulatedSafepointTime;
    private final long objectId;
    private final int stackTraceIndex;
    private final long lockCount;

    /**
     * The caller supplies an already-read id, and everything after it is read here.
     */
    protected SyncExitEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime, long id, boolean withSuccessor) throws IOException 
    {
        this.id = id;
        this.threadIndex = reader.readUint16();
        this.timeStamp = reader.readInt64();
        // With withSuccessor false no flag byte is read at all, so the successor counts as absent
        // without consuming input.
        this.successorThreadAvail = withSuccessor ? reader.readBoolean() : false;
        this.successorThreadIndex = this.successorThreadAvail ? reader.readUint16() : (char)0;
        if(hasCalculatedTime)
        {
        	this.cumulatedSafepointTime = reader.readInt64();
        }
        else
        {
        	double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
        	// Tick count times OS counter period, truncated: 7 ticks at 1.5 gives 10.5, stored as
        	// 10.
        	this.cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
        }
        this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);
        this.stackTraceIndex = reader.readStackTraceIndex();
        this.lockCount = reader.readInt64();
    }
	
	/**
	 * Same layout as the other constructor, with the id read from the stream first.
	 */
	protected SyncExitEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime, boolean withSuccessor) throws IOException 
    {
        this.id = reader.readInt64();
        this.threadIndex = reader.readUint16();
        this.timeStamp = reader.readInt64();
        this.successorThreadAvail = withSuccessor ? reader.readBoolean() : false;
        this.successorThreadIndex = this.successorThreadAvail ? reader.readUint16() : (char)0;
        if(hasCalculatedTime)
        {
        	this.cumulatedSafepointTime = reader.readInt64();
        }
        else
        {
        	double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
        	this.cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
        }
        this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);
        this.stackTraceIndex = reader.readStackTraceIndex();
        this.lockCount = reader.readInt64();
    }

	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}

	@Override
	public long getObjectId() {
		return this.objectId;
	}

    /**
     * Protected, so only subclasses and this package see the successor data.
     */
    protected char getSuccessorThreadIndex() 
    {
        return this.successorThreadIndex;
    }

    public char getThreadIndex() 
    {
        return this.threadIndex;
    }

    public long getTimeStamp() 
    {
        return this.timeStamp;
    }

    protected boolean hasSuccessorThread() 
    {
        return this.successorThreadAvail;
    }

    /**
     * Prints the successor line only when one was recorded.
     */
    public void print(ProfilingPrintStream stream) 
    {
        stream.printlnPacketHeader(this);
        stream.formatln("Id                  : %d", this.id);
        stream.formatln("Timestamp           : %*t", this.timeStamp);
        stream.formatln("Exiting Thread      : %*T", (int) this.threadIndex);
        stream.formatln("Stack trace : %*S", getStackTraceIndex());
        if (this.successorThreadAvail) 
        {
            stream.formatln("Successor Thread     : %*T", (int) this.successorThreadIndex);
        }
        stream.formatln("Cumulated safepoint time : %*D", this.cumulatedSafepointTime);
        stream.formatln("Object id          : %d", this.objectId);
        stream.formatln("Lock count         : %d", this.lockCount);
    }

    /**
     * withSuccessor controls whether the flag is written at all. If an event read without it is
     * written with true, a false flag is emitted and no index follows. Passing false for an event
     * that has a successor drops the successor from the output.
     */
    protected void write(PacketResourceWriter writer, short type, boolean withSuccessor) throws IOException 
    {
        writer.initializePacket(type);
        writer.writeInt64(this.id);
        writer.writeUint16(this.threadIndex);
        writer.writeInt64(this.timeStamp);
        if (withSuccessor) 
        {
            writer.writeBoolean(this.successorThreadAvail);
            if (this.successorThreadAvail) 
            {
                writer.writeUint16(this.successorThreadIndex);
            }
        }
        // This is the already converted value, so reading it back needs hasCalculatedTime true.
        writer.writeInt64(this.cumulatedSafepointTime);
        ObjectIdentificationEventImpl.writeObjectId(writer, this.objectId);
        writer.writeInt32(this.stackTraceIndex);
        writer.writeInt64(this.lockCount);
        writer.finalizePacket();
    }
	
	public int getStackTraceIndex()
	{
		return this.stackTraceIndex;
	}

	@Override
	public long getLockCount() 
	{
		return this.lockCount;
	}
	
	public long getId()
	{
		return this.id;
	}
}
