/*
 * Immutable totals of file I/O activity: open and close events, bytes read and written, time spent
 * reading and writing, and read and write call counts. getSum combines values by adding every
 * field, taking either another instance or raw deltas. Each result goes through the main
 * constructor, which turns a negative read or write time into 0 and logs a warning. write and the
 * ResourceReader constructor share one fixed field order behind a version number, so the two must
 * change together.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class IOOperations implements Value<IOOperations>
{
    /**
     * All counters zero; adding it to an instance with non-negative times gives back equal values.
     */
    public static final IOOperations EMPTY;
    static
    {
        EMPTY = new IOOperations( 0, 0, 0, 0, 0, 0, 0, 0 );
    }

    /**
     * Written ahead of the fields by write and passed as both arguments of readVersion by the
     * reading constructor.
     */
    private static final int VERSION = 0;

    private final long openCount;
    private final long closeCount;
    private final long readBytes;
    private final long writtenBytes;
    private final long readTime;
    private final long writeTime;
    private final long readOperations;
    private final long writeOperations;

    /**
     * Only the two durations are checked; counts and byte totals are stored as given, even when
     * negative. Example: a readTime of -3 is stored as 0, and a warning showing -3 is traced.
     */
    public IOOperations( long openCount, long closeCount, long readBytes, long writtenBytes, long readTime, long writeTime, long readOperations, long writeOperations )
    {
        this.openCount = openCount;
        this.closeCount = closeCount;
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
     * Reads the eight fields in exactly the order write emits them; values are taken as stored and
     * skip the negative-time handling of the other constructor.
     */
    public IOOperations( ResourceReader reader ) throws IOException
    {
        reader.readVersion( VERSION, VERSION );
        this.openCount = reader.readInt64();
        this.closeCount = reader.readInt64();
        this.readBytes = reader.readInt64();
        this.writtenBytes = reader.readInt64();
        this.readTime = reader.readInt64();
        this.writeTime = reader.readInt64();
        this.readOperations = reader.readInt64();
        this.writeOperations = reader.readInt64();
    }

    public long getOpenCount()
    {
        return this.openCount;
    }

    public long getCloseCount()
    {
        return this.closeCount;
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
     * Adds field by field. The asserts run only when assertions are enabled; without them, a
     * writeTime sum that overflows to a negative long reaches the constructor and is stored as 0
     * with a warning. Example: readBytes 100 + 50 gives 150, writeTime 5 + 7 gives 12.
     */
    @Override
    public IOOperations getSum( IOOperations toAdd )
    {
        assert writeTime >= 0;
        assert toAdd.writeTime >= 0;
        assert writeTime + toAdd.writeTime >= 0;
        return new IOOperations( //
                this.openCount + toAdd.openCount, //
                this.closeCount + toAdd.closeCount, //
                this.readBytes + toAdd.readBytes, //
                this.writtenBytes + toAdd.writtenBytes, //
                this.readTime + toAdd.readTime, //
                this.writeTime + toAdd.writeTime, //
                this.readOperations + toAdd.readOperations, //
                this.writeOperations + toAdd.writeOperations );
    }

    /**
     * Adds raw deltas without building a second instance first. A negative time delta is accepted,
     * but a negative total is stored as 0. Example: writeTime 10 with writeTimeToAdd -15 gives -5,
     * stored as 0 with a warning.
     */
    public IOOperations getSum( long openCountToAdd, long closeCountToAdd, long readBytesToAdd, long writtenBytesToAdd, long readTimeToAdd, long writeTimeToAdd, long readOperationsToAdd,
            long writeOperationsToAdd )
    {
        return new IOOperations( //
                this.openCount + openCountToAdd, //
                this.closeCount + closeCountToAdd, //
                this.readBytes + readBytesToAdd, //
                this.writtenBytes + writtenBytesToAdd, //
                this.readTime + readTimeToAdd, //
                this.writeTime + writeTimeToAdd, //
                this.readOperations + readOperationsToAdd, //
                this.writeOperations + writeOperationsToAdd //
        );
    }

    @Override
    public String toString()
    {
        return this.openCount + " open events, " + this.closeCount + " close events, " + this.readBytes + " read bytes, " + this.writtenBytes + " written bytes, " + this.readTime
                + " read time, " + this.writeTime + " write time, " + this.readOperations + " read operations, " + this.writeOperations + " write operations";
    }

    /**
     * Emits the version and then all eight counters as 64-bit values, in the order the
     * ResourceReader constructor reads them.
     */
    public void write( ResourceWriter writer ) throws IOException
    {
        writer.writeVersion( VERSION );
        writer.writeInt64( this.openCount );
        writer.writeInt64( this.closeCount );
        writer.writeInt64( this.readBytes );
        writer.writeInt64( this.writtenBytes );
        writer.writeInt64( this.readTime );
        writer.writeInt64( this.writeTime );
        writer.writeInt64( this.readOperations );
        writer.writeInt64( this.writeOperations );
    }
}
