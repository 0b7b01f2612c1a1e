/*
 * Describes one socket endpoint pair and the socket-related thread status seen in a thread dump,
 * and moves it to and from resource files. One constructor reads the fields from a ResourceReader
 * in the same order that write emits them: an IPv4 flag, the status, the local address and port,
 * then the remote address and port. Hostnames are never stored in the resource data; they stay
 * null until resolveHostnames fills them. print and toString then use a hostname when present, and
 * fall back to the raw address otherwise.
 */
package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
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

public class SocketInfo {

    /*
     * The following resource file elements exist:
     * 1. IPv4 or IpV6
     * 2. Thread status
     * 3. Local IP address
     * 4. Local port
     * 5. Remote IP address
     * 6. Remote port
     */
    private IpAddress     localAddress;
    /**
     * Ports are kept as char, an unsigned 16-bit value from 0 to 65535, and are cast to int
     * wherever they are printed.
     */
    private char          localPort;
    /**
     * Stays null until resolveHostnames is called; neither constructor sets it.
     */
    private UTF8String    localHostname;

    private IpAddress     remoteAddress;
    private char          remotePort;
    private UTF8String    remoteHostname;

    private ThreadStatus  socketStatus;

    /**
     * @return the localAddress
     */
    public IpAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * @return the localPort
     */
    public char getLocalPort() {
        return localPort;
    }

    /**
     * @return the localHostname
     */
    public UTF8String getLocalHostname() {
        return localHostname;
    }

    /**
     * @return the remoteAddress
     */
    public IpAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return the remotePort
     */
    public char getRemotePort() {
        return remotePort;
    }

    /**
     * @return the remoteHostname
     */
    public UTF8String getRemoteHostname() {
        return remoteHostname;
    }

    /**
     * @return the socketStatus
     */
    public ThreadStatus getSocketStatus() {
        return socketStatus;
    }

    /**
     * Constructor for resource file reading
     */
    public SocketInfo(ResourceReader reader) throws IOException {
        // The read order here must match the write order in write, or every later field is
        // misread.
        final boolean isIPV4 = reader.readBoolean();

        int statusValue = reader.readUint8();
        // An unmappable status code leaves this default in place, so construction still succeeds
        // after the error is traced.
        ThreadStatus threadStatus = ThreadStatus.THREAD_STATUS_UNKNOWN;

        try {
            // Values 0 to 9 match an enum entry, for example 6 gives THREAD_STATUS_SOCKET_READ;
            // any other value throws and is caught below.
            threadStatus = ThreadStatus.getThreadState(statusValue);
        } catch (IllegalArgumentException unknown) {
            Trace.error("Cannot map " + statusValue + " to a known ThreadStatus.");
        }
        this.socketStatus = threadStatus;

        // A single flag decides the address family for both endpoints, so the local and remote
        // addresses are always read in the same format.
        this.localAddress = isIPV4 ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
        this.localPort = NetworkTraceUtils.readPort(reader);

        this.remoteAddress = isIPV4 ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
        this.remotePort = NetworkTraceUtils.readPort(reader);

    }

    /**
     * Constructor for transferring data
     */
    public SocketInfo(IpAddress localAddress, char localPort, IpAddress remoteAddress, char remotePort,
            ThreadStatus socketStatus) {

        // The hostnames are not supplied here and remain null until resolveHostnames runs.
        this.localAddress = localAddress;
        this.localPort = localPort;

        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;

        this.socketStatus = socketStatus;
    }

    /**
     * A remote port of 65535 makes this return false, and toString then prints the local endpoint
     * instead of the remote one.
     */
    public boolean hasValidRemoteAddress() {
        // 0xFFFF marks a missing remote port
        return (this.remotePort != '\uffff');
    }

    public void write(ResourceWriter writer) throws IOException {

        // Only one family flag is written, so a mixed IPv4 and IPv6 pair could not be read back
        // correctly.
        assert (this.localAddress.isIPv4() == this.remoteAddress.isIPv4());

        /*
         * The following resource file elements exist
         * 1. IPv is V4  or V6
         * 2. Thread status
         * 3. Local IP address
         * 4. Local port
         * 5. Remote IP address
         * 6. Remote port
         */
        writer.writeBoolean(this.localAddress.isIPv4());

        writer.writeInt8(this.socketStatus.getValue());

        // Write local address and port
        this.localAddress.write(writer);
        NetworkTraceUtils.writePort(writer, this.localPort);

        // Write remote address and port
        this.remoteAddress.write(writer);
        NetworkTraceUtils.writePort(writer, this.remotePort);

    }

    public void print(ProfilingPrintStream stream) {

        // A null hostname prints as an empty string before the parenthesised address.
        stream.formatln("LocalAddress  %s(%s):Port %d :  ", (this.localHostname != null) ? this.localHostname : "",
                this.localAddress.getAddress(), (int) this.localPort);
        stream.formatln("RemoteAddress %s(%s):Port %d :  ", (this.remoteHostname != null) ? this.remoteHostname : "",
                this.remoteAddress.getAddress(), (int) this.remotePort);

    }

    public void resolveHostnames(HostNameManager hostnameManager) {
        // Each call replaces both hostnames, and the manager's result may itself be null or empty,
        // which the printers handle.
        this.localHostname = hostnameManager.getHostName(this.localAddress);
        this.remoteHostname = hostnameManager.getHostName(this.remoteAddress);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        // Only the four socket statuses add a prefix; any other status leaves the text starting
        // directly with the endpoint.
        if (this.socketStatus == ThreadStatus.THREAD_STATUS_SOCKET_READ) {
            sb.append(I18n._t(I18n.TextType.XMSG, "reading from "));
        } else if (this.socketStatus == ThreadStatus.THREAD_STATUS_SOCKET_WRITE) {
            sb.append(I18n._t(I18n.TextType.XMSG, "writing to "));
        } else if (this.socketStatus == ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT) {
            sb.append(I18n._t(I18n.TextType.XMSG, "waiting for connection at "));
        } else if (this.socketStatus == ThreadStatus.THREAD_STATUS_SOCKET_CONNECT) {
            sb.append(I18n._t(I18n.TextType.XMSG, "trying to connect  "));
        }

        // For example, with remote hostname db, remote port 5432 and local port 50000, this
        // appends db, a comma, the port label, 5432, and then 50000 in parentheses.
        if (hasValidRemoteAddress()) {
            // Print the remote part
            if ((this.remoteHostname != null) && !this.remoteHostname.isEmpty()) {
                sb.append(this.remoteHostname);
                sb.append(',');
                sb.append(I18n._t(I18n.TextType.XMSG, " port: "));
            } else {
                // When there is no hostname, or it is empty, the raw address is shown, separated
                // from the port by a colon.
                sb.append(this.remoteAddress.getAddress());
                sb.append(" : ");

            }
            // The cast makes the port append as a number; appending the char directly would add a
            // single character instead.
            sb.append((int) this.remotePort);
            sb.append(" (");
            sb.append(I18n._t(I18n.TextType.XMSG, "local port: "));
            sb.append((int) this.localPort);
            sb.append(")");
        } else {
            // Print the local part
            if ((this.localHostname != null) && !this.localHostname.isEmpty()) {
                sb.append(this.localHostname);
                sb.append(',');
                sb.append(I18n._t(I18n.TextType.XMSG, " port: "));
            } else {
                sb.append(this.localAddress.getAddress());
                sb.append(" : ");

            }
            sb.append((int) this.localPort);
        }
        return sb.toString();
    }

}
