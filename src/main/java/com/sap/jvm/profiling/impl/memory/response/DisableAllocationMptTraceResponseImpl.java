/*
 * Decodes the combined response to disabling allocation tracing together with MPT tracing. After
 * the common response header, each of the two parts carries its own success flag and optional
 * error text. read builds the response and passes it to each allocation event handler.
 * getErrorMessage merges the base error with both part errors, and isSuccess is derived from that
 * merged text, so a failure in either part marks the whole response as failed. write mirrors the
 * constructor's field order so the packet can be read back.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableAllocationMptTraceResponseImpl extends ResponseImpl implements DisableAllocationMptTraceResponse {

    /**
     * Null means the allocation part succeeded; mptErrorMessage follows the same rule for the MPT
     * part.
     */
    private final UTF8String allocationErrorMessage;
    private final UTF8String mptErrorMessage;

    public static DisableAllocationMptTraceResponseImpl read(ResourceReader reader, AllocationEventHandler[] allocationEventHandlers) throws IOException {
        DisableAllocationMptTraceResponseImpl retValue = new DisableAllocationMptTraceResponseImpl(reader);
        for (AllocationEventHandler handler : allocationEventHandlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private DisableAllocationMptTraceResponseImpl(ResourceReader reader) throws IOException {
        super("disablle allocation trace plus MPT response", reader);
        // A true flag means no message follows, so the UTF string is read only when the flag is
        // false; the second flag and message pair is decoded the same way and must come after the
        // first.
        boolean allocSuccess = reader.readBoolean();
        allocationErrorMessage =  allocSuccess ? null : reader.readUTF();
        boolean mptSuccess = reader.readBoolean();
        mptErrorMessage   =  mptSuccess ?  null : reader.readUTF();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_ALLOCATION_MPT_TRACE_RESPONSE;
    }

    @Override
    public String getErrorMessage() {
        // Each non-null message is appended with a trailing newline, e.g. base null, allocation
        // "out of range", MPT null gives "out of range\n"; if all three are null the builder stays
        // empty and null is returned.
        StringBuilder retValue = new StringBuilder();
        if (super.getErrorMessage() != null) retValue.append(super.getErrorMessage()).append("\n");
        if (allocationErrorMessage != null) retValue.append(allocationErrorMessage.toString()).append("\n");
        if (mptErrorMessage != null) retValue.append(mptErrorMessage.toString()).append("\n");
        if (retValue.length() == 0) return null;
        return retValue.toString();
    }

    @Override
    public boolean isSuccess() {
        // Overrides the base success check so that an error in either traced part also counts as
        // failure, not only a base error.
        return getErrorMessage() == null;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public String getAllocationErrorMessage() {
        return allocationErrorMessage == null ? null : allocationErrorMessage.toString();
    }

    @Override
    public String getMptErrorMessage() {
        return mptErrorMessage == null ? null : mptErrorMessage.toString();
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 1037);
        super.writeInternal(writer);
        // Writes true when there is no message, matching the constructor, which skips the string
        // in that case.
        writer.writeBoolean(allocationErrorMessage == null);
        if (allocationErrorMessage != null) writer.writeUTF(allocationErrorMessage);
        writer.writeBoolean(mptErrorMessage == null);
        if (mptErrorMessage != null) writer.writeUTF(mptErrorMessage);
        writer.finalizePacket();
    }

}
