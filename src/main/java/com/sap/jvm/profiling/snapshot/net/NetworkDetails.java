/*
 * Records one socket's descriptor, open and close timestamps, and opening and closing thread ids
 * and names in final fields, and implements Value by merging. getSum builds a new instance in
 * which each set field of the argument replaces the receiver's and each unset one keeps the
 * receiver's, so folding a socket's events in order keeps the most recent known value of each
 * field. The name getters hand back a shared empty UTF8String instead of null.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.Value;

public final class NetworkDetails implements Value<NetworkDetails> {

    // socket details
    private final long fd;
    private final long openTimestamp;
    private final long closeTimestamp;
    private final long openingThreadId;
    private final UTF8String openingThreadName;
    private final long closingThreadId;
    private final UTF8String closingThreadName;

    /**
     * Every number is zero and both names are null, which getSum treats as unset, so
     * x.getSum(EMPTY) keeps all of x's fields and EMPTY.getSum(x) takes every field x has set.
     */
    public static final NetworkDetails EMPTY = new NetworkDetails( 0, 0, 0, null, 0, 0, null );
    private static final UTF8String MISSING = UTF8Creator.create( "" );
    
    public NetworkDetails ( long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId, UTF8String closingThreadName ) {
        this.fd = fd;
        this.openTimestamp = openTimestamp;
        this.openingThreadId = openingThreadId;
        this.openingThreadName = openingThreadName;
        this.closeTimestamp = closeTimestamp;
        this.closingThreadId = closingThreadId;
        this.closingThreadName = closingThreadName;
    }

    public long getFd() {
        return fd;
    }

    public long getOpeningThreadId() {
        return openingThreadId;
    }

    public UTF8String getOpeningThreadName() {
        return openingThreadName == null ? MISSING : openingThreadName;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public long getClosingThreadId() {
        return closingThreadId;
    }

    public UTF8String getClosingThreadName() {
        return closingThreadName == null ? MISSING : closingThreadName;
    }

    public long getCloseTimestamp() {
        return closeTimestamp;
    }

    @Override
    public NetworkDetails getSum( NetworkDetails toAdd ) {
        
        // The descriptor is replaced whenever the argument's is non-zero, so a negative fd also
        // wins, while ids and timestamps below replace only on strictly positive values: with a
        // receiver open timestamp of 100, an argument of 0 or -5 keeps 100, and 200 gives 200.
        long newFd = fd;
        if ( toAdd.fd != 0 ) {
            newFd = toAdd.fd;
        }
        
        long newOpeningThreadId = openingThreadId;
        if ( toAdd.openingThreadId > 0) {
            newOpeningThreadId = toAdd.openingThreadId;
        }
        
        long newClosingThreadId = closingThreadId;
        if ( toAdd.closingThreadId > 0) {
            newClosingThreadId = toAdd.closingThreadId;
        }
        
        long newOpenTimestamp = openTimestamp;
        if ( toAdd.openTimestamp > 0) {
            newOpenTimestamp = toAdd.openTimestamp;
        }
        
        long newCloseTimestamp = closeTimestamp;
        if ( toAdd.closeTimestamp > 0) {
            newCloseTimestamp = toAdd.closeTimestamp;
        }
        
        // Names replace only when non-null, so an empty but non-null name still overrides the
        // receiver's.
        UTF8String newOpeningThreadName = openingThreadName;
        if ( toAdd.openingThreadName != null) {
            newOpeningThreadName = toAdd.openingThreadName;
        }

        UTF8String newClosingThreadName = closingThreadName;
        if ( toAdd.closingThreadName != null) {
            newClosingThreadName = toAdd.closingThreadName;
        }
        
        return new NetworkDetails( newFd, newOpenTimestamp, newOpeningThreadId, newOpeningThreadName, newCloseTimestamp, newClosingThreadId, newClosingThreadName );
    }
    
    @Override
    public String toString() {
        // Prints the raw fields, so an absent name shows as null here, unlike the getters, which
        // substitute the empty MISSING string.
        return "fd=" + fd + ", opened by " + openingThreadName + " [" + openingThreadId + "] at " + openTimestamp + ", closed by " + closingThreadName + " [" + closingThreadId + "]" +
                " at " + closeTimestamp; 
    }
    
}
