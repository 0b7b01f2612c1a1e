/*
 * Command that turns exception tracing on with the options of an ExceptionTraceConfiguration. It
 * keeps what config.copy() returns at construction and prints it in one line through its toString.
 * It serializes a fixed 16-bit value, the 64-bit id, three booleans and three strings, in that
 * order.
 */
package com.sap.jvm.profiling.impl.exception.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.exception.command.EnableExceptionTraceCommand;
import com.sap.jvm.profiling.exception.command.ExceptionTraceConfiguration;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableExceptionTraceCommandImpl extends CommandImpl implements EnableExceptionTraceCommand {

	private final ExceptionTraceConfiguration config;
	
	EnableExceptionTraceCommandImpl(ExceptionTraceConfiguration config) {
		// A null config throws NullPointerException here, before the field is set.
		this.config = config.copy();
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("Enable exception (" + config + ")");
	}
	
	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16(stream, 0x0035);
		stream.writeLong(getId());
		stream.writeBoolean(config.getIncludeLineNrs());
		stream.writeBoolean(config.getIncludeCauses());
		stream.writeBoolean(config.getIncludeThrowStackTrace());
		// writeUTF cannot take null, so each absent filter is sent as an empty string. Each string
		// is limited to 65535 encoded bytes, or writeUTF throws UTFDataFormatException.
		stream.writeUTF(config.getExceptionClassFilter() == null ? "" : config.getExceptionClassFilter());
		stream.writeUTF(config.getExceptionStackTraceClassFilter() == null ? "" : config.getExceptionStackTraceClassFilter());
		stream.writeUTF(config.getExceptionStackTraceMethodFilter() == null ? "" : config.getExceptionStackTraceMethodFilter());
	}

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_EXCEPTION_TRACE;
	}

}
