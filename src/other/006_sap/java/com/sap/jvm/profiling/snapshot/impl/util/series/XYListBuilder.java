/*
 * Appends points in arrival order to a deflate-compressed temporary file named after the given
 * file with ".gz" added. Along the way it tracks the bounds, last y, count and smallest positive x
 * gap that Uint16BasedXYList uses to choose its scales. Calls go in order: add, then
 * getInputStream once to read the points back, then close to release the streams and delete the
 * temporary file.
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
    protected DataOutputStream dos;
    private DataInputStream dis;
    /**
     * Values before the first add: the y bounds start inverted, and minXSep stays Long.MAX_VALUE
     * until two different x values arrive.
     */
    private long lastX = Long.MIN_VALUE;
    private long minX = Long.MIN_VALUE;
    private long maxX = Long.MAX_VALUE;
    private long minY = Long.MAX_VALUE;
    private long maxY = Long.MIN_VALUE;
    private long lastY;
    private long minXSep = Long.MAX_VALUE;
    private int size;
    
    public XYListBuilder(File filename)
    throws IOException {
        this.filename = filename;
        dos = new DataOutputStream(new BufferedOutputStream(
        new DeflaterOutputStream(
        new FileOutputStream(filename+".gz"),
        new Deflater(Deflater.BEST_SPEED, false))));
    }
    
    /**
     * Returns false without storing when x is below the previous x; an equal x is accepted but
     * does not count as a gap. Example: x values 10, 13, 13, 20 give gaps 3, 0, 7, so minXSep
     * becomes 3.
     */
    public boolean add(long x, long y)
    throws IOException {
        if(size == 0) {
            minX = x;
            maxX = x;
            minY = y;
            maxY = y;
        } else {
            // Points with decreasing x are rejected, before they reach the bounds
            long sep = x - lastX;
            if(sep < 0) {
                return false;
            } else if(sep > 0) {
                minXSep = Math.min(minXSep, sep);
            }
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        dos.writeLong(x);
        dos.writeLong(y);
        ++size;
        lastX = x;
        lastY = y;
        return true;
    }
    
    /**
     * Returns the base name; the points themselves live in the file with ".gz" added.
     */
    public File getFilename() {
        return filename;
    }
    
    public DataInputStream getInputStream()
    throws IOException {
        // Closing finishes the deflate stream, so the file is complete before it is read. dos is
        // then null, so add must not be called afterwards.
        dos.close();
        dos = null;
        dis = new DataInputStream(new BufferedInputStream(
        new InflaterInputStream(
        new FileInputStream(filename+".gz"),
        new Inflater(false))));
        return dis;
    }
    
    /**
     * Close failures are logged rather than thrown, so the temporary file is still deleted.
     */
    public void close() {
        try {
            if(dos != null) {
                dos.close();
            }
        } catch (IOException e) {
            Trace.warn("Could not close", e);
        }
        try {
            if(dis != null) {
                dis.close();
            }
        } catch (IOException e) {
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

    public long getLastY() {
        return lastY;
    }

    public int getSize() {
        return size;
    }
    
    public long getMinimumXSeparation() {
        return minXSep;
    }
}
