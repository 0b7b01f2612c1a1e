/*
 * Response to the enable exception-trace command that carries back an ExceptionTraceConfiguration.
 * The constructor hands the reader to ResponseImpl, then reads three booleans and three strings
 * into config. write emits the base fields through writeInternal, then those six values in the
 * same order, between initializePacket and finalizePacket. print lists each setting on its own
 * line.
 */
package com.sap.jvm.profiling.impl.exception.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.exception.command.ExceptionTraceConfiguration;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.exception.response.EnableExceptionTraceResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableExceptionTraceResponseImpl extends ResponseImpl implements EnableExceptionTraceResponse {

	/**
	 * Field initializers run after the super constructor returns and before the constructor body,
	 * so config exists when the setters below are called.
	 */
	private final ExceptionTraceConfiguration config = new ExceptionTraceConfiguration();
	
	/**
	 * An empty handler array returns the response unhandled, and a read failure throws before any
	 * handler sees it.
	 */
	public static EnableExceptionTraceResponseImpl read(ResourceReader reader, ExceptionEventHandler[] handlers) throws IOException {
		EnableExceptionTraceResponseImpl retValue = new EnableExceptionTraceResponseImpl(reader);
		for(ExceptionEventHandler handler: handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private EnableExceptionTraceResponseImpl(ResourceReader reader) throws IOException {
		super("enable exception trace response", reader);
		
		// The read order must match write: line numbers, causes, throw stack trace, then the
		// class, stack-trace-class and stack-trace-method filters.
		this.config.setIncludeLineNrs(reader.readBoolean());
		this.config.setIncludeCauses(reader.readBoolean());
		this.config.setIncludeThrowStackTrace(reader.readBoolean());
		this.config.setExceptionClassFilter(reader.readString());
		this.config.setExceptionStackTraceClassFilter(reader.readString());
		this.config.setExceptionStackTraceMethodFilter(reader.readString());
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short)0x041b);
		writeInternal(writer);
		writer.writeBoolean(config.getIncludeLineNrs());
		writer.writeBoolean(config.getIncludeCauses());
		writer.writeBoolean(config.getIncludeThrowStackTrace());
		writer.writeStringSafe(config.getExceptionClassFilter());
		writer.writeStringSafe(config.getExceptionStackTraceClassFilter());
		writer.writeStringSafe(config.getExceptionStackTraceMethodFilter());
		writer.finalizePacket();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_EXCEPTION_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		stream.println("includeLineNrs: " + config.getIncludeLineNrs());
		stream.println("includeCauses: " + config.getIncludeCauses());
		// This label shows the getIncludeThrowStackTrace value.
		stream.println("includeExceptionStackTraces: " + config.getIncludeThrowStackTrace());
		stream.println("exceptionClassFilter: " + config.getExceptionClassFilter());
		stream.println("exceptionStackTraceClassFilter: " + config.getExceptionStackTraceClassFilter());
		stream.println("exceptionStackTraceMethodFilter: " + config.getExceptionStackTraceMethodFilter());
	}

	@Override
	public ExceptionTraceConfiguration getConfig() {
		return config.copy();
	}	
}
