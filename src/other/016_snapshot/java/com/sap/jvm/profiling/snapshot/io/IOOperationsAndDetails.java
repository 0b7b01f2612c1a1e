/*
 * Immutable record joining one file descriptor's lifecycle details with its read and write totals:
 * the fields of IODetails plus those of IOOperations except the open and close counts. getSum
 * mixes the rules of those two classes. The descriptor, ids, timestamps and names are overwritten
 * by the argument's value when set, while byte, time and call counts are added. write and the
 * ResourceReader constructor share one field layout behind a version number, and a presence flag
 * before each thread name lets null names survive a round trip.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class IOOperationsAndDetails implements Value<IOOperationsAndDetails>
{
    /**
     * Zero counters, zero details and null names; getSum with it returns the other record's set
     * details and its counters unchanged.
     */
    public static final IOOperationsAndDetails EMPTY;
    static
    {
        EMPTY = new IOOperationsAndDetails( 0, 0, 0, null, 0, 0, null, 0, 0, 0, 0, 0, 0 );
    }

    private static final int VERSION = 0;
    /**
     * Returned by the name getters in place of null; the fields themselves keep null so that write
     * can record the name as absent.
     */
    private static final UTF8String MISSING = UTF8Creator.create( "" );

    private final long fd;
    private final long openTimestamp;
    private final long closeTimestamp;
    private final long openingThreadId;
    private final UTF8String openingThreadName;
    private final long closingThreadId;
    private final UTF8String closingThreadName;
    private final long readBytes;
    private final long writtenBytes;
    private final long readTime;
    private final long writeTime;
    private final long readOperations;
    private final long writeOperations;

    /**
     * Arguments run in a different order from the fields: the open timestamp, opening thread id
     * and name come first, then the close side, then the six counters. Only readTime and writeTime
     * are checked, and a negative value becomes 0 with a warning.
     */
    public IOOperationsAndDetails( long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId, UTF8String closingThreadName,
            long readBytes, long writtenBytes, long readTime, long writeTime, long readOperations, long writeOperations )
    {
        this.fd = fd;
        this.openTimestamp = openTimestamp;
        this.openingThreadId = openingThreadId;
        this.openingThreadName = openingThreadName;
        this.closeTimestamp = closeTimestamp;
        this.closingThreadId = closingThreadId;
        this.closingThreadName = closingThreadName;
        this.readBytes = readBytes;
        this.writtenBytes = writtenBytes;
        if ( readTime < 0 )
        {
            this.readTime = 0;
            Trace.warn( () -> "Found negative read duration: readTime=" + readTime );
        }
        else
        {
            this.readTime = readTime;
        }
        if ( writeTime < 0 )
        {
            this.writeTime = 0;
            Trace.warn( () -> "Found negative write duration: writeTime=" + writeTime );
        }
        else
        {
            this.writeTime = writeTime;
        }
        this.readOperations = readOperations;
        this.writeOperations = writeOperations;
    }

    /**
     * Mirrors write step for step: version, fd, open timestamp, opening thread id, a flag saying
     * whether an opening name follows, the same for the close side, then the six counters.
     * Counters are kept as read, without the negative-time handling.
     */
    public IOOperationsAndDetails( ResourceReader reader ) throws IOException
    {
        reader.readVersion( VERSION, VERSION );
        this.fd = reader.readInt64();
        this.openTimestamp = reader.readInt64();
        this.openingThreadId = reader.readInt64();
        // A false flag means write saw a null name, so null is restored rather than the empty
        // MISSING string.
        if ( reader.readBoolean() )
        {
            this.openingThreadName = reader.readUTF();
        }
        else
        {
            this.openingThreadName = null;
        }
        this.closeTimestamp = reader.readInt64();
        this.closingThreadId = reader.readInt64();
        if ( reader.readBoolean() )
        {
            this.closingThreadName = reader.readUTF();
        }
        else
        {
            this.closingThreadName = null;
        }
        this.readBytes = reader.readInt64();
        this.writtenBytes = reader.readInt64();
        this.readTime = reader.readInt64();
        this.writeTime = reader.readInt64();
        this.readOperations = reader.readInt64();
        this.writeOperations = reader.readInt64();
    }

    public long getFd()
    {
        return fd;
    }

    public long getOpeningThreadId()
    {
        return openingThreadId;
    }

    public UTF8String getOpeningThreadName()
    {
        return openingThreadName == null ? MISSING : openingThreadName;
    }

    public long getOpenTimestamp()
    {
        return openTimestamp;
    }

    public long getClosingThreadId()
    {
        return closingThreadId;
    }

    public UTF8String getClosingThreadName()
    {
        return closingThreadName == null ? MISSING : closingThreadName;
    }

    public long getCloseTimestamp()
    {
        return closeTimestamp;
    }

    public long getReadBytes()
    {
        return this.readBytes;
    }

    public long getWrittenBytes()
    {
        return this.writtenBytes;
    }

    public long getReadTime()
    {
        return this.readTime;
    }

    public long getWriteTime()
    {
        return this.writeTime;
    }

    public long getReadOperations()
    {
        return this.readOperations;
    }

    public long getWriteOperations()
    {
        return this.writeOperations;
    }

    /**
     * Detail fields take toAdd's value when set (non-zero fd, positive ids and timestamps,
     * non-null names), while counters are summed in every call. Example: this = fd 9, opened at
     * 100, readBytes 40; toAdd = fd 0, closed at 300, readBytes 60; result = fd 9, opened at 100,
     * closed at 300, readBytes 100.
     */
    @Override
    public IOOperationsAndDetails getSum( IOOperationsAndDetails toAdd )
    {
        long newFd = this.fd;
        if ( toAdd.fd != 0 )
        {
            newFd = toAdd.fd;
        }
        long newOpeningThreadId = this.openingThreadId;
        if ( toAdd.openingThreadId > 0 )
        {
            newOpeningThreadId = toAdd.openingThreadId;
        }
        long newClosingThreadId = this.closingThreadId;
        if ( toAdd.closingThreadId > 0 )
        {
            newClosingThreadId = toAdd.closingThreadId;
        }
        long newOpenTimestamp = this.openTimestamp;
        if ( toAdd.openTimestamp > 0 )
        {
            newOpenTimestamp = toAdd.openTimestamp;
        }
        long newCloseTimestamp = this.closeTimestamp;
        if ( toAdd.closeTimestamp > 0 )
        {
            newCloseTimestamp = toAdd.closeTimestamp;
        }
        UTF8String newOpeningThreadName = this.openingThreadName;
        if ( toAdd.openingThreadName != null )
        {
            newOpeningThreadName = toAdd.openingThreadName;
        }
        UTF8String newClosingThreadName = this.closingThreadName;
        if ( toAdd.closingThreadName != null )
        {
            newClosingThreadName = toAdd.closingThreadName;
        }
        // Counter sums pass through the main constructor, so a time sum that overflows to a
        // negative long is stored as 0 with a warning.
        return new IOOperationsAndDetails( //
                newFd, //
                newOpenTimestamp, //
                newOpeningThreadId, //
                newOpeningThreadName, //
                newCloseTimestamp, //
                newClosingThreadId, //
                newClosingThreadName, //
                this.readBytes + toAdd.readBytes, //
                this.writtenBytes + toAdd.writtenBytes, //
                this.readTime + toAdd.readTime, //
                this.writeTime + toAdd.writeTime, //
                this.readOperations + toAdd.readOperations, //
                this.writeOperations + toAdd.writeOperations //
        );
    }

    @Override
    public String toString()
    {
        // Prints the raw name fields, so an absent name appears as null.
        return "fd=" + fd //
                + ", opened by " + openingThreadName + " [" + openingThreadId + "] at " + openTimestamp //
                + ", closed by " + closingThreadName + " [" + closingThreadId + "] at " + closeTimestamp //
                + ", " + this.readBytes + " read bytes, " + this.writtenBytes + " written bytes, " + this.readTime + " read time, " + this.writeTime + " write time, " + this.readOperations
                + " read operations, " + this.writeOperations + " write operations";
    }

    /**
     * Every write here must stay in step with the ResourceReader constructor. The boolean before
     * each name is the only way the reader can tell a null name from a present one.
     */
    public void write( ResourceWriter writer ) throws IOException
    {
        writer.writeVersion( VERSION );
        writer.writeInt64( this.fd );
        writer.writeInt64( this.openTimestamp );
        writer.writeInt64( this.openingThreadId );
        writer.writeBoolean( this.openingThreadName != null );
        if ( this.openingThreadName != null )
        {
            writer.writeUTF( this.openingThreadName );
        }
        writer.writeInt64( this.closeTimestamp );
        writer.writeInt64( this.closingThreadId );
        writer.writeBoolean( this.closingThreadName != null );
        if ( this.closingThreadName != null )
        {
            writer.writeUTF( this.closingThreadName );
        }
        writer.writeInt64( this.readBytes );
        writer.writeInt64( this.writtenBytes );
        writer.writeInt64( this.readTime );
        writer.writeInt64( this.writeTime );
        writer.writeInt64( this.readOperations );
        writer.writeInt64( this.writeOperations );
    }
}
