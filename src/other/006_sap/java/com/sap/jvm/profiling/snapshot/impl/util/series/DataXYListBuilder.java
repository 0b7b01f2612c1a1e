/*
 * Extends the XY builder with, for each accepted point, an emphasis flag in the parent's stream
 * and a length-prefixed blob in a deflate-compressed temporary file beside dataFilename. Points
 * are added first; getDataInputStream then ends writing and reopens the blob file for reading;
 * close releases both streams and deletes the temporary file.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DataXYListBuilder extends XYListBuilder
{
	private DataInputStream ddis;
	private DataOutputStream ddos;
	private final File dataFilename;
	private final DataConverter converter;

	public DataXYListBuilder(File filename, File dataFilename, DataConverter converter) throws IOException
	{
		super(filename);
		this.dataFilename = dataFilename;
		this.converter = converter;
		// The temporary file is dataFilename with ".gz" appended, compressed at best speed.
		ddos = new DataOutputStream (new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(dataFilename + ".gz"), new Deflater(Deflater.BEST_SPEED, false))));
	}

	public void add(long x, long y, boolean emphasise, Object data) throws IOException
	{
		// When the parent rejects the point, neither the flag nor the blob is written, so the two
		// streams stay in step.
		if (!super.add(x,y)) return;
		
		dos.writeByte(emphasise ? 1 : 0);
		// A null data object is stored as an empty blob, written as a single length byte of 0.
		byte[] array = data==null ? new byte[0] : converter.convert(data); 
		// Lengths under 255 take one byte, for example 10 is stored as the byte 10. Longer blobs
		// write the byte -1 followed by a four-byte length, for example -1 then 300; a length of
		// exactly 255 also takes this escape.
		if (array.length < 255) 
		{
			ddos.writeByte((byte) array.length);
		}
		else
		{
			ddos.writeByte(-1);
			ddos.writeInt(array.length);
		}
		ddos.write(array);
	}

	public File getDataFilename()
	{
		return dataFilename;
	}

	/**
	 * Closes the writer first so all compressed bytes are flushed; no add may follow this call.
	 */
	public DataInputStream getDataInputStream() throws IOException
	{
		ddos.close();
		ddos = null;
		ddis = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(dataFilename + ".gz"), new Inflater(false))));
		return ddis;
	}
	
	public void close() 
	{
		super.close();
		
		try
		{
			if (ddos != null) ddos.close();
		}
		catch(IOException e)
		{
			Trace.warn("Could not close", e);
		}
		
		try
		{
			if (ddis != null) ddis.close();
		}
		catch(IOException e)
		{
			Trace.warn("Could not close", e);
		}
		
		// Deletion runs even when closing failed, since close errors are only logged.
		new File(dataFilename + ".gz").delete();
	}

	public DataConverter getConverter()
	{
		return converter;
	}
}
