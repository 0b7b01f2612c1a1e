package com.sap.jvm.profiling.impl.net.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Internally used implementation of a {@link EnableNetworkTraceResponse}.
 */
public final class EnableNetworkTraceResponseImpl extends ResponseImpl implements EnableNetworkTraceResponse {
    /**
     * Reads an enable network trace response by using the information the given resource reader provides.
     * Calls {@link com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(EnableNetworkTraceResponse)}
     * on all given {@link com.sap.jvm.profiling.net.event.NetworkEventHandler NetworkEventHandlers} when the response is
     * completely read.
     * @param reader the resource reader to read the response from
     * @param networkEventHandlers all network event handlers which have to be called
     * @return the read response
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    public static EnableNetworkTraceResponseImpl read(ResourceReader reader, NetworkEventHandler[] networkEventHandlers) throws IOException {
        final EnableNetworkTraceResponseImpl retValue = new EnableNetworkTraceResponseImpl(reader);
        for(NetworkEventHandler handler : networkEventHandlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    /**
     * Created up front so getConfiguration never returns null, even when the packet holds no
     * configuration.
     */
    private final NetworkTraceConfiguration configuration = new NetworkTraceConfiguration();

    /**
     * Constructor.
     * The constructor reads the response from the given resource reader.
     * @param reader the resource reader to read the data from
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    private EnableNetworkTraceResponseImpl(ResourceReader reader) throws IOException {
        super("enable network trace response", reader);
        // The configuration fields are optional. A packet that ends after the common response
        // fields keeps the defaults of a new NetworkTraceConfiguration.
        if(reader.hasNext()) {
            configuration.setThreadFilter(reader.readNewThreadFilter());
            // The flag may be absent even when a thread filter is present; it then reads as false.
            configuration.setResolveAllHosts(reader.hasNext() ? reader.readBoolean() : false);
        }
    }

    @Override
    public void write(PacketResourceWriter packetResourceWriter) throws IOException {
        // Write always emits both the thread filter and the flag, so reading its output takes the
        // full path in the constructor.
        packetResourceWriter.initializePacket((short) 1049);
        writeInternal(packetResourceWriter);
        packetResourceWriter.writeNewThreadFilter(configuration.getThreadFilter());
        packetResourceWriter.writeBoolean(configuration.isResolveAllHosts());
        packetResourceWriter.finalizePacket();
    }
    
    /**
     * @return the network trace configuration with which the enable network trace command was called
     */
    @Override
    public NetworkTraceConfiguration getConfiguration() {
        // Returns the held object itself, so changes made through it show up in later write and
        // print calls.
        return configuration;
    }
    
    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_NETWORK_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream printStream) {
        printStream.printlnResponseHeader(this);
        printStream.formatln("Thread filter         : %s", configuration.getThreadFilter().asString());
        printStream.println ("Resolve all hosts     : " + configuration.isResolveAllHosts());
    }
}
