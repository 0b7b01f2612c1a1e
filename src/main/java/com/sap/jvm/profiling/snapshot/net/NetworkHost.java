package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.IpAddress;

/**
 * Element that represents a remote network host. Consists of hostname and address.
 * <p>
 * Instances of this class are immutable.
 *
 */
public final class NetworkHost {

    private final String hostname;
    private final IpAddress address;
    
    /**
     * Either field may be null; no check is made.
     */
    public NetworkHost(String hostname, IpAddress address) { 
        this.hostname = hostname;
        this.address = address;
    }
    
    /**
     * Return the hostname of the remote network host.
     */
    public String getHostname() {
        return hostname;
    }
    
    /**
     * Return the {@link IpAddress} of the remote network host.
     */
    public IpAddress getAddress() {
        return address;
    }
    
    @Override
    public String toString() {
        return "hostname=" + hostname + "/" + address;
    }

    /**
     * Uses the same two fields as equals, with null counted as zero, so equal hosts hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 41;
        int result = 1;
        result = prime * result + (( hostname == null ) ? 0 : hostname.hashCode() );
        result = prime * result + (( address == null ) ? 0 : address.hashCode() );
        return result;
    }

    /**
     * Hosts match only when both hostname and address match. The same address under another
     * hostname, or with a null hostname, is a different host.
     */
    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( obj == null || !( obj instanceof NetworkHost ) ) return false;
        final NetworkHost other = (NetworkHost) obj;
        if ( hostname == null ) {
            if ( other.hostname != null ) return false;
        } else if ( hostname.equals( other.hostname ) == false ) {
            return false;
        }
        if ( address == null ) return other.address == null;
        return address.equals( other.address );
    }
    
}
