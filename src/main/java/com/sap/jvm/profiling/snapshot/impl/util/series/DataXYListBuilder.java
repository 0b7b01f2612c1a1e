/*
 * Extends the X/Y list builder so that each accepted point also gets an emphasis flag in the
 * inherited stream and a length-prefixed payload. The payloads go into a separate
 * deflate-compressed file named dataFilename plus ".gz". Callers add points, then call
 * getDataInputStream to read the payloads back in the same order. close releases both streams and
 * deletes the compressed file.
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

public class DataXYListBuilder extends XYListBuilder {
    private final File dataFilename;
    private final DataConverter converter;
    private DataOutputStream ddos;
    private DataInputStream ddis;

    public DataXYListBuilder(File filename, File dataFilename, DataConverter converter) throws IOException {
        super(filename);
        this.dataFilename = dataFilename;
        this.converter = converter;
        // Deflater with nowrap false writes a zlib-wrapped stream at the fastest level;
        // getDataInputStream reads it back with a matching Inflater(false).
        ddos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(dataFilename
                + ".gz"), new Deflater(Deflater.BEST_SPEED, false))));
    }

    public void add(long x, long y, boolean empazised, Object data) throws IOException {
        // Write file X/Y
        if (!super.add(x, y)) {
            // Returning here keeps the emphasis byte and payload tied only to points the parent
            // add accepted.
            return;
        }

        // Write file emphasize
        dos.writeByte(empazised ? 1 : 0);

        // Write data file
        byte[] bytes = data == null ? new byte[] {} : converter.convert(data);
        // Lengths below 255 take one byte; longer ones write the marker -1 and then the full int,
        // e.g. 300 bytes give 0xFF, the int 300, then the data.
        if (bytes.length < 255) {
            ddos.writeByte((byte) bytes.length);
        } else {
            ddos.writeByte(-1);
            ddos.writeInt(bytes.length);
        }
        ddos.write(bytes);
    }

    public File getDataFilename() {
        return dataFilename;
    }

    /**
     * Closes the compressed file before reopening it for reading, so this must come after the last
     * add, because add would then find no writer.
     */
    public DataInputStream getDataInputStream() throws IOException {
        ddos.close();
        ddos = null;
        ddis = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(dataFilename
                + ".gz"), new Inflater(false))));
        return ddis;
    }
    
    @Override
    public void close() {
    	super.close();
        try {
            if (ddos != null) {
                ddos.close();
            }
        } catch (IOException e) {
            Trace.warn(e, "Could not close");
        }
        try {
            if (ddis != null) {
                ddis.close();
            }
        } catch (IOException e) {
            Trace.warn(e, "Could not close");
        }
        // Removes the compressed payload file once both of its streams are closed.
        new File(dataFilename + ".gz").delete();
    }

    /**
     * @return the converter
     */
    public DataConverter getConverter() {
        return converter;
    }
    
}
