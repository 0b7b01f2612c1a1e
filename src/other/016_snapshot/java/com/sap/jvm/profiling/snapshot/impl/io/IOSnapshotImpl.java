/*
 * An I/O snapshot that stores total read and written bytes, total read and write durations, and
 * the trace configuration. read() decodes a snapshot from a resource in a fixed field order. The
 * tail of that order matches what write() appends after the base fields. computeProperties fills
 * in the four totals only when at least one of them is negative. It does this by summing every
 * value from an IOValueIterator over this snapshot. The getters then derive transferred bytes and
 * total duration as sums.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Data bean for held I/O snapshots. 
 */
public final class IOSnapshotImpl
	extends SnapshotImpl
	implements IOSnapshot
{
	/**
	 * A negative value in any of the four totals makes computeProperties recompute all of them.
	 */
	private long nrOfReadBytes;
	private long nrOfWrittenBytes; 
	private long readDuration;
	private long writeDuration;
	private final IOTraceConfiguration config;
	private ResourceName resourceName;
		
	public static IOSnapshotImpl read
	(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store)
	throws IOException
	{
		// The field order must mirror what SnapshotImpl.write emits, followed by the four totals
		// and the thread filter from write below. Any reordering breaks existing stored data.
		int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        long nrOfReadBytes = reader.readInt64();
        long nrOfWrittenBytes = reader.readInt64();
        long readDuration = reader.readInt64();
        long writeDuration = reader.readInt64();
        IOTraceConfiguration config = readIOTraceConfig(reader);
        // The parent is passed as null here. The link is kept only as the parent id set next.
        IOSnapshotImpl snapshot = 
        	new IOSnapshotImpl(id, resourceName, name, reader.getSession(), start, end, config, nrOfReadBytes,
        			nrOfWrittenBytes, readDuration, writeDuration, startTimestamp, endTimestamp, isVirtual, null);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
	}
	
	public IOSnapshotImpl(int id, ResourceName resourceName, String name, 
			ProfilingSession session, Bookmark start, Bookmark end, 
			IOTraceConfiguration config, long nrOfReadBytes, long nrOfWrittenBytes, 
			long readDuration, long writeDuration, 
			long startCollectionTimeStamp, long endCollectionTimeStamp, 
			boolean isVirtual, IOSnapshot parent)
	{
		super(SnapshotType.IO_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp,
				session, isVirtual, parent);
		this.config = config;
		this.nrOfReadBytes = nrOfReadBytes;
		this.nrOfWrittenBytes = nrOfWrittenBytes;
		this.readDuration = readDuration;
		this.writeDuration = writeDuration;
		this.resourceName = resourceName;
	}
	
	@Override
	public ResourceName asResourceName()
	{
		return resourceName;
	}
	
	@Override
	public void computeProperties(ProgressReporter reporter)
	throws IOException
	{
		// All four totals must be non-negative to skip work. For example, read 300, written 200,
		// and both durations 0 returns at once, while a stored -1 in any field triggers a full
		// recount.
		if (nrOfReadBytes >= 0 && 
			nrOfWrittenBytes >= 0 &&
			readDuration >= 0 &&
			writeDuration >= 0)
		{
			return;
		}
		
		// All four totals are reset, not only the negative ones, so values left over from an
		// earlier state are not added into the new sums.
		nrOfReadBytes = 0;
		nrOfWrittenBytes = 0;
		readDuration = 0;
		writeDuration = 0;
		
		IOValueIterator it = 
			new IOValueIterator(this, asResourceName(), reporter, 
					I18n._s("Analyzing the I/O events ... (<%> %)"));
		
		try
        {
            while (it.next())
            {
            	IOOperations value = it.getValue();
            	nrOfReadBytes += value.getReadBytes();
            	readDuration += value.getReadTime();
            	nrOfWrittenBytes += value.getWrittenBytes();
            	writeDuration += value.getWriteTime();
            }
        }
        catch (IOException ex)
        {
            Trace.error(ex, "Failed to analyze the I/O events");
        }
	}
	
	@Override
	public long getNrOfTransferredBytes()
	{
		// For example, 300 bytes read plus 200 written gives 500.
		return nrOfReadBytes + nrOfWrittenBytes;
	}
	
	@Override
	public long getNrOfWrittenBytes()
	{
		return nrOfWrittenBytes;
	}

	@Override
	public long getNrOfReadBytes()
	{
		return nrOfReadBytes;
	}

	@Override
	public long getDuration()
	{
		// The total duration is read time plus write time, for example 40 plus 60 gives 100.
		return readDuration + writeDuration; 
	}

	@Override
	public long getReadDuration()
	{
		return readDuration; 
	}

	@Override
	public long getWriteDuration()
	{
		return writeDuration;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException
    {
	    // The base fields come first, then the four totals and the thread filter, in the order
	    // read() consumes them.
	    super.write(writer);
	    writer.writeInt64(nrOfReadBytes);
	    writer.writeInt64(nrOfWrittenBytes);
	    writer.writeInt64(readDuration);
	    writer.writeInt64(writeDuration);
	    writeIOTraceConfig(writer);
    }
	
	@Override
	public IOTraceConfiguration getTraceConfiguration()
	{
		return config;
	}
	
	private void writeIOTraceConfig(ResourceWriter writer) throws IOException
	{
		// Only the thread filter of the configuration is persisted.
		writer.writeNewThreadFilter(config.getThreadFilter());
	}
	
	private static IOTraceConfiguration readIOTraceConfig(ResourceReader reader) throws IOException
	{
		ThreadFilter threadFilter = reader.readNewThreadFilter();
		// The rebuilt configuration carries only the thread filter. Any other setting keeps
		// whatever a new IOTraceConfiguration starts with.
		IOTraceConfiguration retValue = new IOTraceConfiguration();
		retValue.setThreadFilter(threadFilter);
		return retValue;
	}
}
