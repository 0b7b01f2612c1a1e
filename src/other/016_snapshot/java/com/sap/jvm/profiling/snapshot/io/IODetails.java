/*
 * Immutable record of one file descriptor's lifecycle: its number, and when and by which thread
 * (id and name) it was opened and closed. getSum merges two records field by field, taking the
 * argument's value wherever that value is set and otherwise keeping this record's value. Repeated
 * merging can therefore join a record holding only open data with one holding only close data. The
 * name getters replace null with a shared empty string, while toString prints the raw fields.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.Value;

public final class IODetails implements Value<IODetails>
{
    /**
     * All fields zero and names null, so merging any record into it yields only that record's set
     * fields.
     */
    public static final IODetails EMPTY;

    static
    {
        EMPTY = new IODetails( 0, 0, 0, null, 0, 0, null );
    }

    /**
     * Returned by both name getters in place of null, so callers never get null from them.
     */
    private static final UTF8String MISSING = UTF8Creator.create( "" );

    private final long fd;
    private final long openTimestamp;
    private final long closeTimestamp;
    private final long openingThreadId;
    private final UTF8String openingThreadName;
    private final long closingThreadId;
    private final UTF8String closingThreadName;

    /**
     * Stores the arguments as given; null names are allowed and are what getSum treats as unset.
     */
    public IODetails( long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId, UTF8String closingThreadName )
    {
        this.fd = fd;
        this.openTimestamp = openTimestamp;
        this.openingThreadId = openingThreadId;
        this.openingThreadName = openingThreadName;
        this.closeTimestamp = closeTimestamp;
        this.closingThreadId = closingThreadId;
        this.closingThreadName = closingThreadName;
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

    /**
     * No value is added up; the later record wins for each field it has set. Example: this = fd 7,
     * opened at 100 by thread 3, close fields 0; toAdd = fd 0, closed at 250 by thread 4; result =
     * fd 7, opened at 100 by thread 3, closed at 250 by thread 4.
     */
    @Override
    public IODetails getSum( IODetails toAdd )
    {
        long newFd = this.fd;
        // The descriptor is replaced when it is non-zero, including negative values, whereas the
        // ids and timestamps below must be positive to replace.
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
        // Only null counts as unset, so an empty but non-null name from toAdd still replaces this
        // record's name.
        if ( toAdd.openingThreadName != null )
        {
            newOpeningThreadName = toAdd.openingThreadName;
        }
        UTF8String newClosingThreadName = this.closingThreadName;
        if ( toAdd.closingThreadName != null )
        {
            newClosingThreadName = toAdd.closingThreadName;
        }
        return new IODetails( //
                newFd, //
                newOpenTimestamp, //
                newOpeningThreadId, //
                newOpeningThreadName, //
                newCloseTimestamp, //
                newClosingThreadId, //
                newClosingThreadName //
        );
    }

    @Override
    public String toString()
    {
        // Reads the raw name fields, so an unset name prints as null rather than as the empty
        // MISSING string.
        return "fd=" + fd //
                + ", opened by " + openingThreadName + " [" + openingThreadId + "] at " + openTimestamp //
                + ", closed by " + closingThreadName + " [" + closingThreadId + "] at " + closeTimestamp;
    }
}
