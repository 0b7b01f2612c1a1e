package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.IpAddress;

/**
 * Element that represents a network connection. Consists of local address and port and the remote address and port.
 * Please note that this information depends and differs regarding to which side of the connection you are on. 
 * The flag isStreamSocket indicates if it's a TCP or UDP network connection.
 * 
 * <p>
 * Instances of this class are immutable.
 *
 */

public final class NetworkConnection {

    private final IpAddress localAddress;
    /**
     * Ports are held as char, an unsigned 16-bit type, so every port from 0 to 65535 fits without
     * sign handling.
     */
    private final char localPort;
    private final IpAddress remoteAddress;
    private final char remotePort;
    private final boolean isStreamSocket;
    
    /**
     * Stores the values as given. Addresses may be null, and equals and hashCode treat two null
     * addresses as matching.
     */
    public NetworkConnection(IpAddress localAddress, char localPort, IpAddress remoteAddress, char remotePort, boolean isStreamSocket) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.isStreamSocket = isStreamSocket;
    }
    
    /**
     * Return the local address to which the socket is bound.
     */
    public IpAddress getLocalAddress() {
        return localAddress;
    }
    
    /**
     * Return the local port number on which this socket is bound.
     */
    public char getLocalPort() {
        return localPort;
    }
    
    /**
     * Return the address of the remote target to which this socket is connected.
     */
    public IpAddress getRemoteAddress() {
        return remoteAddress;
    }
    
    /**
     * Return the remote port number to which this socket is connected.
     */
    public char getRemotePort() {
        return remotePort;
    }
    
    /**
     * Return true if the socket is a stream socket (means TCP) and return false if it is a datagram socket (means UDP).
     */
    public boolean isStreamSocket() {
        return isStreamSocket;
    }
    
    /**
     * Return true if the socket is a datagram socket (means UDP) and return false if it is a stream socket (means TCP).
     */
    public boolean isDatagramSocket() {
        return !isStreamSocket();
    }
    
    @Override
    public String toString() {
        return "local address=" + localAddress + ":" + localPort + ", remote address=" + 
                remoteAddress + ":" + remotePort + ( isStreamSocket ? " [TCP]" : " [UDP]");
    }

    /**
     * Mixes the same five fields that equals compares, so equal connections hash alike. A char
     * port adds a non-negative int from 0 to 65535.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (( localAddress == null ) ? 0 : localAddress.hashCode());
        result = prime * result + localPort;
        result = prime * result + (( remoteAddress == null ) ? 0 : remoteAddress.hashCode());
        result = prime * result + remotePort;
        result = prime * result + ( isStreamSocket ? 1 : 0 );
        return result;
    }

    /**
     * Equal only if both addresses, both ports and the socket type all match. The same link seen
     * from the other side has local and remote swapped, so it does not compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( obj == null || !( obj instanceof NetworkConnection ) ) return false;
        final NetworkConnection other = (NetworkConnection) obj;
        if ( localAddress == null ) {
            if ( other.localAddress != null ) return false;
        } else if ( localAddress.equals( other.localAddress ) == false ) {
            return false;
        }
        if ( localPort != other.localPort ) return false;
        if ( remoteAddress == null ) {
            if ( other.remoteAddress != null ) return false;
        } else if ( remoteAddress.equals( other.remoteAddress ) == false ) {
            return false;
        }
        if ( remotePort != other.remotePort ) return false;
        return isStreamSocket == other.isStreamSocket;
    }
    
}
