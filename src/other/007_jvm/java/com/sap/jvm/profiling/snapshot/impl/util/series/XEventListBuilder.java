/*
 * Collects event items into a raw-deflate compressed file named after the given file plus ".gz",
 * tracking the count and the x range as items arrive. Each item is written as x, range, then a
 * one-byte length (or a marker byte plus an int length) and the converted data bytes. getFilename
 * closes the stream, so every add call must come before it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class XEventListBuilder {

	private final File filename;
	/**
	 * Inverted start values let the first add set both bounds; with no items, minX stays above
	 * maxX.
	 */
	private long minX = Long.MAX_VALUE;
	private long maxX = Long.MIN_VALUE;
	private int size;
	private DataOutputStream dos;
	private DataConverter converter;
	
	public XEventListBuilder(File filename, DataConverter converter) throws IOException {
		this.filename = new File(filename+".gz");
		this.converter = converter;
		// The true flag selects raw deflate without a zlib header, so readers must use an Inflater
		// created with true, as XEventListImpl does.
		dos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(this.filename), new Deflater(Deflater.BEST_SPEED, true))));
	}
	
	public void add(long x) throws IOException{
		dos.writeLong(x);
		dos.writeLong(0); //skipping the range
		dos.writeByte(0); //length 0
		size++;
		
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
	}
	
	public void add(long x, Object data) throws IOException{
		assert data == null || converter != null;
		
		dos.writeLong(x);
		dos.writeLong(0); //skipping the range
		if(data == null){
			dos.write(0);
		}else{
			byte[] bytes = converter.convert(data);
			// Lengths below 255 fit in one byte; a byte of 0xFF (written as -1) marks a following
			// int length, so 300 bytes become 0xFF, then int 300.
			if(bytes.length < 255){ //1 byte length
				dos.write((byte) bytes.length);
			}else{ //4 byte length
				dos.writeByte(-1);
				dos.writeInt(bytes.length);
			}
			dos.write(bytes);
		}
		size++;
		
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
	}
	
	public void add(long x, long range) throws IOException{
		dos.writeLong(x);
		dos.writeLong(range); 
		dos.writeByte(0); //length 0
		size++;
		
		minX = Math.min(minX, x);
		// maxX covers the end of the range: x 10 with range 5 raises maxX to at least 15.
		maxX = Math.max(maxX, x + range);
	}
	
	public void add(long x, long range, Object data) throws IOException{
		assert data == null || converter != null;
		
		dos.writeLong(x);
		dos.writeLong(range);
		
		if(data == null){
			dos.write(0);
		}else{
			byte[] bytes = converter.convert(data);
			if(bytes.length < 255){ //1 byte length
				dos.write((byte) bytes.length);
			}else{ //4 byte length
				dos.writeByte(-1);
				dos.writeInt(bytes.length);
			}
			dos.write(bytes);
		}
		size++;
		
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x + range);
	}
	
	public long getMinX() {
		return minX;
	}
	
	public long getMaxX() {
		return maxX;
	}
	
	public int getSize() {
		return size;
	}
	
	/**
	 * Closing here flushes the deflater's final block, without which the file could not be fully
	 * inflated.
	 */
	public File getFilename() throws IOException {
		if(dos != null){
			dos.close();
			dos = null;
		}
		
		return filename;
	}
	
	public DataConverter getConverter(){
		return this.converter;
	}
}
