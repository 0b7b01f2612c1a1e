/*
 * Reads the combined reply for disabling time-based sampling together with MPT. Besides the common
 * response fields, it carries a separate outcome for each of the two parts: a success flag,
 * followed by an error text only when the flag is false. read builds the response and hands it to
 * each handler. getErrorMessage merges the common error with both part errors, and isSuccess is
 * derived from that merge. write mirrors the read layout.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableTimeBasedSamplingMptResponseImpl extends ResponseImpl implements DisableTimeBasedSamplingMptResponse {

	/**
	 * Null when the time-based sampling part succeeded; otherwise holds the text read after its
	 * flag.
	 */
	private final UTF8String tbsErrorMessage; 
	private final UTF8String mptErrorMessage;
	
	public static DisableTimeBasedSamplingMptResponseImpl read(ResourceReader reader, TimeBasedSamplingEventHandler[] handlers) throws IOException {
		DisableTimeBasedSamplingMptResponseImpl retValue = new DisableTimeBasedSamplingMptResponseImpl(reader);
		for (TimeBasedSamplingEventHandler handler : handlers) handler.handle(retValue);
		return retValue;
	}

	private DisableTimeBasedSamplingMptResponseImpl(ResourceReader reader) throws IOException {
		super("disable time based sampling plus MPT response", reader);
		boolean tbsSuccess = reader.readBoolean();
		// The error text is present in the stream only when the flag is false, so the read order
		// here must match the order write uses.
		this.tbsErrorMessage = tbsSuccess ? null : reader.readUTF();
		boolean mptSuccess = reader.readBoolean();
		this.mptErrorMessage = mptSuccess ? null : reader.readUTF();	
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_TIME_BASED_SAMPLING_MPT_RESPONSE;
	}

	public String getErrorMessage() {
		// Each present message is followed by a newline, so an error "x" only on the time-based
		// sampling part gives "x\n". When no message is present, null is returned rather than an
		// empty string.
		StringBuilder builder = new StringBuilder();
		if(super.getErrorMessage() != null) {
			builder.append(super.getErrorMessage()).append("\n");
		}
		if(tbsErrorMessage != null) {
			builder.append(tbsErrorMessage.toString()).append("\n");
		}
		if(mptErrorMessage != null) {
			builder.append(mptErrorMessage.toString()).append("\n");
		}
		if(builder.length() == 0) {
			return null;
		}
		return builder.toString();
	}
	
	@Override
	public boolean isSuccess() {
		// Success requires all three messages to be null, so a failed part makes the whole
		// response fail even when the base error message is null.
		return getErrorMessage() == null;
	}

	@Override
	public String getMptErrorMessage() {
		return mptErrorMessage != null ? mptErrorMessage.toString() : null;
	}

	@Override
	public String getTbsErrorMessage() {
		return tbsErrorMessage != null ? tbsErrorMessage.toString() : null;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1039);
		writeInternal(writer);
		// The flag is written as true when there is no error, which matches the read side, where
		// true means success and no text follows.
		writer.writeBoolean(this.tbsErrorMessage == null);
		if (this.tbsErrorMessage != null) writer.writeUTF(this.tbsErrorMessage);
		writer.writeBoolean(this.mptErrorMessage == null);
		if (this.mptErrorMessage != null) writer.writeUTF(this.mptErrorMessage);
		writer.finalizePacket();		
	}

}
