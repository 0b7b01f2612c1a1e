package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.net.event.NetworkTraceUtils;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Type representing an open socket object with its local and remote address,
 * ports and the way it is used by a thread.
 */
public class SocketObject  {

    /**
     * Ports are kept as char because it is Java's only unsigned 16-bit type, so every port from 0
     * to 65535 fits without a sign. Hostnames are never read or written with the socket; they stay
     * null until resolveHostnames is called.
     */
    private IpAddress localAddress;
    private char localPort;
    private UTF8String localHostname;

    private IpAddress remoteAddress;
    private char remotePort;
    private UTF8String remoteHostname;
    
    private SocketObjectUsage socketUsage;
   
    private static final IpAddressV4Impl loopbackAddrV4 = new IpAddressV4Impl(0x7F000001);
    private static final IpAddressV6Impl loopbackAddrV6 = new IpAddressV6Impl(0L, 1L);
    
    /**
     * Returns the local address of a socket object
     * @return the local address
     */
    public IpAddress getLocalAddress() {
        return this.localAddress;
    }
    
    /**
     * Returns the local port of a socket object
     * @return the local port 
     */
    public char getLocalPort() {
        return this.localPort;
    }
    
    /**
     * Returns the local hostname of a socket object.
     * 
     * May return null if the local name could not be resolved.
     *  
     * @return the local hostname
     */
    public UTF8String getLocalHostname() {
        return this.localHostname;
    }
    
    /**
     * Returns the remote address of a socket object.
     * 
     * @return the remote address
     */
    public IpAddress getRemoteAddress() {
        return this.remoteAddress;
    }
    
    /**
     * Returns the remote port of a socket object.
     * 
     * @return the remote port
     */
    public char getRemotePort() {
        return this.remotePort;
    }
    
    /**
     * Returns the remote hostname.
     * 
     * May return null or a zero-length string if the remote hostname could not be obtained.
     * 
     * @return the remote hostname
     */
    public UTF8String getRemoteHostname() {
        return this.remoteHostname;
    }
    
    /**
     * Returns either the remote hostname or a string/textual representation of the remote address.
     * This is any of the above: 
     * 
     * <ul>
     * <li>if the remote connection is obviously a loopback connection, returns the 
     *     string "localhost".</li>
     * <li>if the remote hostname is available, it is returned.</li>
     * <li>if no remote hostname is available, the string representation of the remote
     *     address is returned.</li>
     *     </ul>
     * @return a string representation of the remote connection.
     */
    public String getEffectiveRemoteHostname() {
        // The loopback test runs first, so a loopback peer shows as "localhost" even when a
        // resolved hostname exists. The null check on remoteAddress keeps
        // remoteConnectionIsLoopback from dereferencing null. "<unknown>" is returned only when
        // there is no usable hostname and no address.
        if (remoteAddress != null && remoteConnectionIsLoopback()) {
            return "localhost";
        } else if ((remoteHostname != null) && (!remoteHostname.isEmpty())) {
            return remoteHostname.toString();
        } else if (remoteAddress != null){
            return remoteAddress.toString();
        } else {
            return "<unknown>";
        }
    }
    
    /**
     * Returns the socket usage, i.e. how it is used by the thread.
     * e.g. <code>SocketObjectUsage.READING</code> means that this 
     * socket was blocked on a read operation.
     * 
     * @return the socket usage.
     */
    public SocketObjectUsage getSocketUsage() {
        return this.socketUsage;
    }
    
    /**
     * Reads the socket object from a resource.
     * 
     * @param reader the resource reader
     * @throws IOException thrown if reading fails.
     */
    public SocketObject(ResourceReader reader) throws IOException {
        
        // The read order must mirror write(): family flag, usage byte, local address, local port,
        // remote address, remote port. Changing either side alone shifts every later field.
        boolean isIPV4 = reader.readBoolean();
        int val = reader.readUint8();
        SocketObjectUsage readSocketUsage = SocketObjectUsage.UNKNOWN;
        // An unmapped usage value is logged and becomes UNKNOWN rather than failing the read, so a
        // stream with newer usage values still loads.
        try {
            readSocketUsage = SocketObjectUsage.getSocketUsage(val);
        } catch (IllegalArgumentException e) {
            Trace.error(() -> "Cannot map "+val +" to a known SocketObjectUsage.");
        }
        this.socketUsage = readSocketUsage;        
        // One family flag covers both addresses, so local and remote are always read as the same
        // family.
        this.localAddress = isIPV4? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
        this.localPort = NetworkTraceUtils.readPort(reader);
        this.remoteAddress = isIPV4? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
        this.remotePort = NetworkTraceUtils.readPort(reader);             
       
    }

    /**
     * Constructs a new socket object type instance.
     * 
     * @param localAddress local address the socket is bound to.
     * @param localPort local port the socket is bound to.
     * @param remoteAddress remote address the client/server socket is connected to.
     * @param remotePort remote port the client/server socket is connected to.
     * @param socketUsage how the socket is used by the thread.
     */
    public SocketObject(IpAddress localAddress, char localPort, IpAddress remoteAddress, char remotePort, SocketObjectUsage socketUsage) {
        // Hostnames are left null here as well; only resolveHostnames fills them.
        this.localAddress = localAddress;
        this.localPort = localPort;       
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;     
        this.socketUsage = socketUsage;
    }
    
    /**
     * Checks whether a valid remote address (and port) are contained in the socket information.
     * Note that <code>false</code> is returned if the remote port is zero or the maximum port value.
     * @return <code>true</code> if a remote address and non-zero port are present, <code>false</code> otherwise.
     */
    public boolean hasValidRemoteAddress() {
        // Both bounds are exclusive, so port 0 and port 65535 count as "no remote address". The
        // address itself is not checked, and it may be null.
        return Character.MIN_VALUE < remotePort && remotePort < Character.MAX_VALUE;
    }

    /**
     * Writes the socket object to a resource.
     * 
     * @param writer the resource to write to.
     * @throws IOException thrown if writing fails.
     */
    public void write(ResourceWriter writer) throws IOException {

        // write() stores a single family flag for both addresses. A pair of mixed families
        // therefore cannot be represented, and only assertions catch that case. Both addresses and
        // socketUsage must be non-null here.
        assert (this.localAddress.isIPv4() == this.remoteAddress.isIPv4()); 
        // indicates whether the addresses are IPv4 addresses
        writer.writeBoolean(this.localAddress.isIPv4());
        // The usage value is written as one byte and read back with readUint8, so it must fit in a
        // byte to round-trip.
        writer.writeInt8(this.socketUsage.getValue());
        this.localAddress.write(writer);
        NetworkTraceUtils.writePort(writer, this.localPort);
        this.remoteAddress.write(writer);
        NetworkTraceUtils.writePort(writer, this.remotePort);
        
    }
    
    /**
     * Resolves the local and remote hostnames using the given hostname manager.
     */
    public void resolveHostnames(HostNameManager hostnameManager) {
        // Either result may be null. The getters document null or empty hostnames as possible.
        this.localHostname = hostnameManager.getHostName(localAddress);
        this.remoteHostname = hostnameManager.getHostName(remoteAddress);
    }
    
    /**
     * Returns true if the remote connection address is obviously a
     * loopback address.
     * @return true if the remote address is a loopback connection.
     */
    public boolean remoteConnectionIsLoopback() {
        // remoteAddress must be non-null. getEffectiveRemoteHostname checks this before calling.
        if (remoteAddress.isIPv4())
            return remoteAddress.equals(loopbackAddrV4);
        return remoteAddress.equals(loopbackAddrV6);
    }

    @Override
    public String toString() {
        // The remote side is shown when hasValidRemoteAddress() holds; otherwise only the local
        // side is shown. With a hostname this gives e.g. "reading from" + "db1, port: 5432 (local
        // port: 40001)". The usage text is appended with no separator after it.
        StringBuffer sb = new StringBuffer();
        sb.append(socketUsage.getUsageText());
        // output remote/peer host if defined and report connection else local host
        if (hasValidRemoteAddress()) {
            if (remoteHostname != null && !remoteHostname.isEmpty()) {
                sb.append(remoteHostname);
                sb.append(',');
                sb.append(I18n._ts(I18n.TextType.XMSG, " port: "));
            } else {
                sb.append(remoteAddress.getAddress());
                sb.append(" : ");
            }
            // The cast to int prints the port as a number. A bare char would be appended as a
            // character.
            sb.append((int)remotePort);
            sb.append(" (");
            sb.append(I18n._ts(I18n.TextType.XMSG, "local port: "));
            sb.append((int)localPort);
            sb.append(")");
        } else {
            if (localHostname != null && !localHostname.isEmpty()) {
                sb.append(localHostname);
                sb.append(',');
                sb.append(I18n._ts(I18n.TextType.XMSG, " port: "));
            } else {
                sb.append(localAddress.getAddress());
                sb.append(" : ");
            }
            sb.append((int)localPort);
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result = 31 * result + field, with null fields counted as 0.
        // Here the case of hostnames affects the hash. socketUsage is left out, as in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((localAddress == null) ? 0 : localAddress.hashCode());
        result = prime * result
                + ((localHostname == null) ? 0 : localHostname.hashCode());
        result = prime * result + localPort;
        result = prime * result
                + ((remoteAddress == null) ? 0 : remoteAddress.hashCode());
        result = prime * result
                + ((remoteHostname == null) ? 0 : remoteHostname.hashCode());
        result = prime * result + remotePort;
        return result;
    }

    /**
     * Hostnames are compared ignoring case, and socketUsage is not compared. Two sockets that
     * differ only in usage are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SocketObject other = (SocketObject) obj;
        if (localAddress == null) {
            if (other.localAddress != null)
                return false;
        } else if (!localAddress.equals(other.localAddress))
            return false;
        if (localHostname == null) {
            if (other.localHostname != null)
                return false;
        } else if (localHostname.compareToIgnoreCase(other.localHostname) != 0)
            return false;
        if (localPort != other.localPort)
            return false;
        if (remotePort != other.remotePort)
            return false;
        if (remoteAddress == null) {
            if (other.remoteAddress != null)
                return false;
        } else if (!remoteAddress.equals(other.remoteAddress))
            return false;
        if (remoteHostname == null) {
            if (other.remoteHostname != null)
                return false;
        } else if (remoteHostname.compareToIgnoreCase(other.remoteHostname) != 0)
            return false;
        return true;
    }
    

}
