/*
 * Decodes one synchronization-enter event from a ResourceReader into immutable fields, exposes
 * them through getters, prints them as labelled lines and re-encodes them with write. Both
 * constructors consume the same field sequence after the id: thread index, timestamp, a blocker
 * flag with an optional blocker index, stack trace index, safepoint time, object id and lock
 * count. They differ only in whether the id is passed in by the caller or read from the stream.
 * write takes the packet type as an argument, so the concrete subclass decides it.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;

import java.io.IOException;

public abstract class SyncEnterEventImpl extends ProfilingPacketImpl implements SyncEnterEvent {
    private final long id;
	private final char threadIndex;
    private final long timeStamp;
    private final int stackTraceIndex;
    private final char blockerThreadIndex;
    /**
     * When false, blockerThreadIndex is 0 and carries no meaning, and write omits it.
     */
    private final boolean blockerThreadAvail;
	/**
	 * Held in the converted unit whichever constructor branch produced it.
	 */
	private final long cumulatedSafepointTime;
    private final long objectId;
    private final long lockCount;

    /**
     * Used when the caller has already read the id, so the stream must be positioned just after
     * it. The remaining fields are read in the fixed order below, and reordering them would
     * misalign every later value.
     */
    protected SyncEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime, long id) throws IOException 
    {
        this.id = id;
        this.threadIndex = reader.readUint16();
        this.timeStamp = reader.readInt64();
        this.blockerThreadAvail = reader.readBoolean();
        // The blocker index is present in the stream only after a true flag. Otherwise nothing is
        // consumed and 0 is stored.
        this.blockerThreadIndex = this.blockerThreadAvail ? reader.readUint16() : (char)0;
        this.stackTraceIndex = reader.readStackTraceIndex();
        // hasCalculatedTime means the stream already holds the converted safepoint time.
        if(hasCalculatedTime)
        {
        	this.cumulatedSafepointTime = reader.readInt64();
        }
        else
        {
        	double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
        	// Raw counter ticks are scaled by the OS counter period and truncated toward zero:
        	// with a period of 0.5 and 1001 ticks, 500.5 becomes 500.
        	this.cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
        }
        this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);
        this.lockCount = reader.readInt64();
    }
	
	/**
	 * Same layout as the other constructor, but the id is the first value read from the stream.
	 */
	protected SyncEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException 
    {
        this.id = reader.readInt64();
        this.threadIndex = reader.readUint16();
        this.timeStamp = reader.readInt64();
        this.blockerThreadAvail = reader.readBoolean();
        this.blockerThreadIndex = this.blockerThreadAvail ? reader.readUint16() : (char)0;
        this.stackTraceIndex = reader.readStackTraceIndex();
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
        this.lockCount = reader.readInt64();
    }

    public char getThreadIndex() 
    {
        return this.threadIndex;
    }

    public long getTimeStamp() 
    {
        return this.timeStamp;
    }

    public int getStackTraceIndex() 
    {
        return this.stackTraceIndex;
    }

    public boolean hasBlockerThread() 
    {
        return this.blockerThreadAvail;
    }

    public char getBlockerThreadIndex() 
    {
        return this.blockerThreadIndex;
    }

    /**
     * The blocker line appears only when a blocker was recorded.
     */
    public void print(ProfilingPrintStream stream) 
    {
        stream.printlnPacketHeader(this);
        stream.formatln("Id                  : %d", this.id);
        stream.formatln("Timestamp           : %*t", this.timeStamp);
        stream.formatln("Blocked Thread      : %*T", (int) this.threadIndex);
        stream.formatln("Stack trace : %*S", getStackTraceIndex());
        if (this.blockerThreadAvail) 
        {
            stream.formatln("Blocker Thread      : %*T", (int) this.blockerThreadIndex);
        }
        stream.formatln("Cumulated safepoint time : %*D", this.cumulatedSafepointTime);
        stream.formatln("Object id          : %d", this.objectId);
        stream.formatln("Lock count         : %d", this.lockCount);
    }

    /**
     * Writes fields in the order the second constructor reads them, id first, with the blocker
     * index only behind a true flag. The safepoint time written is the already converted value, so
     * reading it back with hasCalculatedTime false would scale it a second time.
     */
    protected void write(PacketResourceWriter writer, short type) throws IOException 
    {
        writer.initializePacket(type);
        writer.writeInt64(this.id);
        writer.writeUint16(this.threadIndex);
        writer.writeInt64(this.timeStamp);
        writer.writeBoolean(this.blockerThreadAvail);
        if (this.blockerThreadAvail) 
        {
            writer.writeUint16(this.blockerThreadIndex);
        }
        writer.writeInt32(this.stackTraceIndex);
        writer.writeInt64(this.cumulatedSafepointTime);
        ObjectIdentificationEventImpl.writeObjectId(writer, this.objectId);
        writer.writeInt64(this.lockCount);
        writer.finalizePacket();
    }

	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}

	@Override
	public long getObjectId() {
		return this.objectId;
	}

	@Override
	public long getLockCount() {
		return this.lockCount;
	}
	
	public long getId()
	{
		return this.id;
	}
}
