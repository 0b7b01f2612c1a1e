package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XEventList;
import com.sap.jvm.profiling.util.dataset.XEventListIterator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * This class implements event series as objects.
 * It is stored with no optimization.
 */

/*
 * Format:
 * - long minX 8
 * - long maxX 8
 * - int size 4
 * - long length 8 (number of bytes of the compressed event item stream)
 * - compressed list of event items 
 * 
 * An event item consists of 
 * - long x 8
 * - long range 8
 * - byte length 1 OR byte 255 + int length 1+4	
 * - {byte[]} data (or nothing in case of length 0)
 * 
 * The xTo is given by xFrom + range.
 */
public class XEventListImpl implements WritableTimeSeries, XEventList {

	private static final int VERSION = 0;
	
	private final long minX, maxX;
	private final int size;

	private final File filename;
	private final DataConverter converter;

	/**
	 * Constructs the series from the data collected by the builder.
	 * 
	 * @param builder the builder.
	 * @throws IOException thrown if something unexpected occurs.
	 */
	public XEventListImpl(XEventListBuilder builder) throws IOException {
		// Calling getFilename closes the builder's stream, so the file is complete before this
		// list reads it.
		this.filename = builder.getFilename(); 
		this.minX = builder.getMinX();
		this.maxX = builder.getMaxX();
		this.size = builder.getSize();
		this.converter = builder.getConverter();
	}

	/**
	 * Constructor to read the object from a resource. The data is copied into the file.
	 * 
	 * @throws IOException thrown if something unexpected occurs.
	 */
	public XEventListImpl(File filename, DataConverter converter, BasicResourceReader reader, ProgressReporter reporter) throws IOException {
 
		// The .gz suffix matches the naming used by XEventListBuilder.
		this.filename = new File(filename+".gz");
		
		reader.readVersion(VERSION);
		
		this.minX = reader.readInt64();
		this.maxX = reader.readInt64();
		this.size = reader.readInt32();
		
		this.converter = converter;
		
		long fileLength = reader.readInt64();
		
		/* copy the compressed event items into the file */
		RandomAccessFile file = new RandomAccessFile(this.filename, "rw");
		try {
			byte[] buffer = new byte[8192];
			while (fileLength > 0) {
				int toRead = (int)Math.min(buffer.length, fileLength);
				reporter.reportWorkOrThrow(toRead);
				reader.readBytes(buffer,0,toRead);
				file.write(buffer,0,toRead);
				fileLength -= toRead;
			}
		} finally {
			file.close();
		}
	}

	/**
	 * @return see interface
	 */
	public long getMinX() {
		return minX;
	}
	
	/**
	 * @return see interface
	 */
	public long getMaxX() {
		return maxX;
	}
	
	/**
	 * @return see interface
	 */
	public int getSize() {
		return size;
	}

	public XEventListIterator getIterator() {
		try {
			return new Iterator();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private class Iterator extends XEventListIterator {
		private DataInputStream dis;
		private int left;
		
		public Iterator() throws IOException {
			// Inflater(true) matches the raw deflate written by XEventListBuilder.
			this.dis = new DataInputStream(new InflaterInputStream(new BufferedInputStream(
					new FileInputStream(filename)),
					new Inflater(true)
			));
			this.left = size;
		}

		@Override
		public boolean next(){
			if(left == 0){
				return false;
			}
			left--;
			try {
				this.x = dis.readLong();
				this.range = dis.readLong();
				// Masking makes the byte unsigned, so the marker written as -1 reads as 0xFF.
				int dataLen = dis.readByte() & 0xFF;
				
				// Without a converter, the record is expected to carry no data, as asserted below.
				if(converter != null){ //converter is set -> data is expected
					if(dataLen == 0xFF){ //4-byte length
						dataLen = dis.readInt();
					}
					byte[] data = new byte[dataLen];
					int read,off = 0;
					// InflaterInputStream may return fewer bytes than requested, so reading loops
					// until the full length arrives.
					while(dataLen > 0){
						read = dis.read(data, off, dataLen);
						if(read <= 0){
							throw new RuntimeException("Could not read the data");
						}
						off+=read;
						dataLen -=read; 
					}
					this.data = converter.convert(data);
				}else{ 
					assert dataLen == 0;
					this.data = null;
				}
				return true;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public void close(){
			if(this.dis != null){
				try {
					dis.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				dis = null;
			}
		}
	};

	/**
	 * @return see interface
	 */
	public long caclulateWriteAndReadWork() {
		// One unit per compressed file byte, matching reportWorkOrThrow in write().
		return filename.length();
	}
	
	/**
	 * See interface.
	 */
	public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {

		/* write the header */
		writer.writeVersion(VERSION);

		writer.writeInt64(minX);
		writer.writeInt64(maxX);
		writer.writeInt32(size);
		
		long left = filename.length();
		writer.writeInt64(left);
		
		/* write the data in the file */
		RandomAccessFile file = new RandomAccessFile(filename, "r");
		try {
			byte[] buffer = new byte[8192];
			while (left > 0) {
				int toRead = (int)Math.min(buffer.length, left);
				reporter.reportWorkOrThrow(toRead);
				file.readFully(buffer,0,toRead);
				writer.writeBytes(buffer,0,toRead);
				left -= toRead;
			}
		} finally {
			file.close();
		}
	}
}
