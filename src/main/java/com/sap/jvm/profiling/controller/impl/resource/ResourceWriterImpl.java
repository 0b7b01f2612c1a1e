/*
 * Packet writer that keeps the name of the file it writes to, if any. Each constructor gives the
 * AbstractResourcePacketWriter base a different destination: a file opened by name with the given
 * type and version, an already open RandomAccessFile, or any given destination.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ResourceWriterImpl extends AbstractResourcePacketWriter
{
	private final String filename;
	
	public ResourceWriterImpl(String filename, ProfilingSession session, short type, short version, boolean writeThreadInfo) throws IOException
	{
		super(new FileWriterDestination(filename, type, version), session, writeThreadInfo);
		
		this.filename = filename;
	}
	
	public ResourceWriterImpl(String filename, RandomAccessFile file, ProfilingSession session, boolean writeThreadInfo) throws IOException
	{
		super(new FileWriterDestination(file), session, false);
		
		this.filename = filename;
	}
	
	public ResourceWriterImpl(PacketWriterDestination writer, ProfilingSession session, boolean writeThreadInfo) throws IOException
	{
		super(writer, session, false);
		
		// With no file involved, getFilename returns null.
		this.filename = null;
	}
	
	public String getFilename()
	{
		return filename;
	}
}
