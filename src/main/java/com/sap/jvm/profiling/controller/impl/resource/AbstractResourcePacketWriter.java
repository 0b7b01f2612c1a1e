/*
 * Base for writers that encode profiling data as typed values grouped into packets, forwarding
 * every primitive write to a ProfilingEventBuffer built around the given destination. Callers
 * bracket each packet with initializePacket and finalizePacket; the writer tracks whether a packet
 * is open and counts finished packets. Higher-level methods reduce model objects to indexes,
 * strings and flags through the primitive ones, and method-parameter data is encoded by the
 * session, which writes back through this writer. close finishes a packet that is still open
 * before closing the buffer.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

public abstract class AbstractResourcePacketWriter implements PacketResourceWriter{

    /**
     * Set to null by close, so no write method can be used afterwards.
     */
    private ProfilingEventBuffer eventBuffer;

    private long nrOfWrittenPackets;

    private ProfilingSession session;

    /**
     * True between initializePacket and finalizePacket; close uses it to finish a packet left
     * open.
     */
    private boolean inInitialize;

    private boolean closed;


    public AbstractResourcePacketWriter(PacketWriterDestination writer, ProfilingSession session, boolean writeThreadInfo) throws IOException{
        this.session = session;
        this.eventBuffer = new ProfilingEventBuffer(writer, session, writeThreadInfo);
        this.inInitialize = false;
        this.closed = false;
    }

    /**
     * True whenever no packet is open, including before the first one.
     */
    public boolean isFinalized(){
        return !inInitialize;
    }

    public void beforeNewPacket() throws IOException {
        try{
            this.eventBuffer.beforeNewPacket();
        }catch(NullPointerException e){
            /** ignore */
        }
    }

    public void initializePacket(short type) throws IOException {
        this.eventBuffer.initializePacket(type);
        // The flag is set only after the buffer has accepted the type, so a call that throws
        // leaves the writer in its previous state.
        inInitialize = true;
    }

    public void finalizePacket() throws IOException{
        this.eventBuffer.finalizePacket();
        inInitialize = false;
        // Counts only finished packets; an open packet finished by close is counted too.
        nrOfWrittenPackets++;
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeBoolean(boolean)
     */
    @Override
    public void writeBoolean(boolean value) throws IOException {
        // A boolean takes one byte, 0 or 1.
        if(!value){
            writeInt8(0);
        }else{
            writeInt8(1);
        }
    }

    public void writeBytes(byte[] bytes) throws IOException{
        this.eventBuffer.writeBytes(bytes);
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException{
        this.eventBuffer.writeBytes(bytes, offset,length );
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeDouble(double)
     */
    @Override
    public void writeDouble(double value) throws IOException {
        this.eventBuffer.writeDouble(value);
    }

    public void writeFloat(float value) throws IOException {
        this.eventBuffer.writeFloat(value);
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeInt16(short)
     */

    @Override
    public void writeInt16(short value) throws IOException {
        this.eventBuffer.writeInt16(value);
    }

    public void writeUint16(char value) throws IOException{
        this.eventBuffer.writeUint16(value);
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeInt32(int)
     */

    @Override
    public void writeInt32(int value) throws IOException {
        this.eventBuffer.writeInt32(value);
    }

    /**
     * Writes non-negative values up to Short.MAX_VALUE as int16, all others
     * as the marker 0xFFFF followed by the full int32.
     */
    public void writeCompressedInt32(int value) throws IOException {
        // Values 0..32767 take two bytes, while 40000 or -5 take six: the 0xFFFF marker, then the
        // int32. The marker cannot be confused with the short form, because 0xFFFF read as an
        // int16 is -1, which the short path never writes.
        if(value >= 0 && value <= Short.MAX_VALUE){
            writeInt16((short)value);
        }else{
            writeUint16((char)0xFFFF);
            writeInt32(value);
        }
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeVersion(int)
     */
    @Override
    public void writeVersion(int version) throws IOException {
        // A version is encoded exactly like an int32.
        this.eventBuffer.writeInt32(version);
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeInt64(long)
     */

    @Override
    public void writeInt64(long value) throws IOException {
        this.eventBuffer.writeInt64(value);
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeInt8(int)
     */
    @Override
    public void writeInt8(int value) throws IOException {
        this.eventBuffer.writeInt8(value);
    }

    /**
     * @see com.sap.jvm.profiling.resource.AbstractResourceWriter#writeString(java.lang.String)
     */

    @Override
    public void writeString(String value) throws IOException {
        this.eventBuffer.writeString(value);
    }

    public void writeBigString(String value) throws IOException {
        this.eventBuffer.writeBigString(value);

    }

    public void writeStringSafe(String value) throws IOException {
        if(value == null){
            // null is written as the empty string, so a reader always finds a string at this
            // point.
            this.eventBuffer.writeString("");
        }else{
            this.eventBuffer.writeString(value);
        }
    }


    public void writeUTF(UTF8String value) throws IOException{
        this.eventBuffer.writeUTF(value.getBytes());
    }

    public void writeUTF(byte[] value, int offset, int length) throws IOException{
        this.eventBuffer.writeUTF(value,offset,length);
    }

    public void writeUTF(byte[] value) throws IOException {
        this.eventBuffer.writeUTF(value, 0 , value.length);
    }

    public void writeMethodLocation(MethodLocation location) throws IOException {
        writeInt32(location.getIndex());
    }

    public void writePackageName(PackageName name) throws IOException {
        writeUTF(name.getName());
        writeBoolean(name.includesSubPackages());
    }

    public void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException {
        // -1 stands for null here, as it does for class and method objects below; otherwise the
        // object's index is written.
        writeInt32(classLoaderObject == null ? -1 : classLoaderObject.getIndex());
    }

    public void writeClassObject(ClassObject classObject) throws IOException {
        writeInt32(classObject == null ? -1 : classObject.getIndex());
    }

    public void writeMethodObject(MethodObject methodObject) throws IOException {
        writeInt32(methodObject == null ? -1 : methodObject.getIndex());
    }

    public void writeThreadFilter(ThreadFilter threadFilter) throws IOException {

        String userPattern = threadFilter.getUserFilter();

        // A filter without a user pattern is the single string "**" with nothing following.
        // Otherwise "user=" is followed by the length and each char as a uint16; for "ab" that is
        // "user=", 2, 'a', 'b'.
        if(userPattern == null){
            writeString("**");
            return;
        }
        writeString("user=");
        writeInt32(userPattern.length());
        for (int i = 0; i < userPattern.length(); i++) {
            writeUint16(userPattern.charAt(i));
        }
    }

    public void writeNewThreadFilter(ThreadFilter threadFilter) throws IOException {
        writeString(threadFilter.asString());
    }

    public void writeMethodParameterSpec(MethodParameterSpec spec) throws IOException{
        // The session chooses the encoding and writes it through this writer, so the output lands
        // in the current packet.
        this.session.writeMethodParameterSpec(spec, this);
    }

    public void writeMethodToTrace(MethodParameterMethodToTraceEvent methodToTrace) throws IOException{
        this.session.writeMethodToTrace(methodToTrace, this);
    }

    public void flush() throws IOException{
    	this.eventBuffer.dump(true);

    }


    /**
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
    	// Checked only when assertions are enabled.
    	assert !closed;

        if(this.inInitialize){
            // Finishing the open packet first means close never leaves a packet unfinished in the
            // buffer, and that packet is added to the count.
            this.finalizePacket();
        }
        this.eventBuffer.close();
        // Releasing the buffer makes later writes fail instead of appending after close.
        this.eventBuffer = null;
        closed = true;
    }


    public boolean isClosed() {
        return closed;
    }

    public long getNrOfWrittenPackets() {
        return nrOfWrittenPackets;
    }

    @Override
    public ProfilingSession getSession() {
        return session;
    }
}
