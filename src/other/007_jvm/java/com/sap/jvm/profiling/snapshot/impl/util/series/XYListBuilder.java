/*
 * Streams x/y pairs into a raw-deflate compressed file at the given path plus ".gz", tracking the
 * x and y bounds, the count and the smallest positive gap between consecutive x values.
 * getInputStream closes the writer and reopens the data for reading, so all add calls must precede
 * it; close releases both streams and deletes the temporary file.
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

public class XYListBuilder {

	private final File filename;
	private DataOutputStream dos;
	private DataInputStream dis;
	private long lastX = Long.MIN_VALUE;
	private long minX = Long.MIN_VALUE;
	private long maxX = Long.MAX_VALUE;
	private long minY = Long.MAX_VALUE;
	private long maxY = Long.MIN_VALUE;
	private long minXSep = Long.MAX_VALUE;
	private int size;
	
	public XYListBuilder(File filename) throws IOException {
		this.filename = filename;
		dos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(filename+".gz"), new Deflater(Deflater.BEST_SPEED, true))));
	}
	
	public void add(long x, long y) throws IOException {
		dos.writeLong(x);
		dos.writeLong(y);
		
		// The first pair sets the bounds directly because minX and maxX start inverted and would
		// otherwise survive the min/max.
		if (size==0) {
			minX = x;
			maxX = x;
			minY = y;
			maxY = y;
		} else {
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		
			long sep = x - lastX;
			assert sep >= 0; 
			// Equal x values are skipped; with one pair, or all x equal, minXSep stays
			// Long.MAX_VALUE.
			if (sep > 0L) {
				minXSep = Math.min(minXSep, sep);
			}
		}
		size++;
		lastX = x;
	}
	
	/**
	 * Returns the path without the suffix, which Uint16BasedXYList uses for its own output file.
	 */
	public File getFilename() {
		return filename;
	}
	
	public DataInputStream getInputStream() throws IOException {
		dos.close();
		dos = null;
		dis = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(filename+".gz"), new Inflater(true))));
		return dis;
	}
	
	public void close() {
		try {
			if(dos != null){
				dos.close();
			}
		} catch (IOException e){
			Trace.warn("Could not close", e);
		}
		
		try {
			if(dis != null){
				dis.close();
			}
		} catch (IOException e){
			Trace.warn("Could not close", e);
		}
		
		new File(filename+".gz").delete();
	}
	
	public long getMinX() {
		return minX;
	}
	
	public long getMaxX() {
		return maxX;
	}
	
	public long getMinY() {
		return minY;
	}
	
	public long getMaxY() {
		return maxY;
	}
	
	public int getSize() {
		return size;
	}
	
	public long getMinimumXSeparation() {
		return minXSep;
	}

}
