/*
 * Base for profiling packets that supplies text rendering: toString and print(PrintStream) both
 * route through the print overload that takes a SimpleProfilingPrintStream, while subclasses
 * supply the binary write.
 */
package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public abstract class ProfilingPacketImpl
	implements ProfilingPacket
{
	public abstract void write( PacketResourceWriter writer ) throws IOException;

	@Override
	public String toString()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			// Encodes and decodes with UTF-8 on both ends, so non-ASCII text survives the round
			// trip through the byte buffer.
			PrintStream	ps = new PrintStream(bos, false, "UTF-8");
			this.print( ps );
			ps.close();
			
			return new String(bos.toByteArray(), "UTF-8"); 
		}
		catch(UnsupportedEncodingException e)
		{
			// should not happen as it's always available
			Trace.error(e, "No UTF-8");
			return e.getMessage();
		}
	}

	@Override
	public final void print( PrintStream stream )
	{
		SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream( stream );
		this.print( sps );
		// Flushes the wrapper but does not close it, so the caller's stream stays open.
		sps.flush();
	}
}
