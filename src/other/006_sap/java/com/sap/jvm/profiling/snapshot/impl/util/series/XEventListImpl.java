/*
 * Holds a list of x events, each with a range and an optional payload, as a record stream in a
 * FileCollection file. The builder constructor inflates the builder's compressed temporary file
 * into the given output and then deletes that file; the reader constructor restores the header
 * that write() emits. Each iteration opens a fresh stream at the start of the file and decodes
 * records one by one, turning each payload into an object through the DataConverter.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XEventList;
import com.sap.jvm.profiling.util.dataset.XEventListIterator;
import com.sap.jvm.util.persistence.FileHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class XEventListImpl
implements WritableTimeSeries, XEventList {
    private static final int VERSION = 1;
    private final long minX;
    private final long maxX;
    private final int size;
    /**
     * When null, records carry no payload and each event's data is null.
     */
    private final DataConverter converter;
    private int fileIndex;
    private FileCollection fileCollection;
    
    public XEventListImpl(DataOutputStream dos, XEventListBuilder builder)
    throws IOException {
        this.minX = builder.getMinX();
        this.maxX = builder.getMaxX();
        this.size = builder.getSize();
        this.converter = builder.getConverter();
        // Inflater(false) expects zlib-wrapped deflate data.
        InputStream inputStream = new InflaterInputStream(
        new FileInputStream(builder.getFilename()),
        new Inflater(false));
        FileHelper.copy(inputStream, dos);
        inputStream.close();
        dos.close();
        // The builder's file is deleted only after the copy and both closes succeed; an exception
        // leaves it in place.
        builder.getFilename().delete();
    }
    
    public XEventListImpl(FileCollection fileCollection, DataConverter converter, BasicResourceReader reader, ProgressReporter reporter)
    throws IOException {
        reader.readVersion(VERSION);
        this.minX = reader.readInt64();
        this.maxX = reader.readInt64();
        this.size = reader.readInt32();
        this.fileIndex = reader.readInt32();
        this.fileCollection = fileCollection;
        this.converter = converter;
    }

    public void assignFile(FileCollection localFileCollection, int fileIndex,
    FileCollection fileCollectionGlobal, int fileIndexGlobal) {
        this.fileIndex = fileIndex;
        this.fileCollection = localFileCollection;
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
    
    private class Iterator
    extends XEventListIterator {
        private DataInputStream dis;
        private int left;
        
        public Iterator()
        throws IOException {
            // Each iterator opens its own stream at offset 0 and reads exactly size records,
            // counted down in left.
            dis = fileCollection.getInputStream(fileIndex, 0); 
            left = size;
        }

        public boolean next() {
            if(left==0) {
                return false;
            }
            --left;
            try {
                x=dis.readLong();
                range=dis.readLong();
                // Record layout: x, range, then an unsigned length byte. Example: 0x10 means 16
                // payload bytes follow, while 0xFF means the real length is in the next four
                // bytes.
                int dataLen = dis.readByte() & 0xff;
                if(converter != null) {
                    if(dataLen == 255) {
                        dataLen = dis.readInt();
                    }
                    byte[] bytes = new byte[dataLen];
                    int off=0;
                    // read may return fewer bytes than asked, so the loop repeats until the
                    // payload is full; reaching end of stream fails the iteration.
                    while(dataLen > 0) {
                        int read = dis.read(bytes, off, dataLen);
                        if(read <= 0) {
                            throw new RuntimeException("Could not read the data");
                        }
                        off += read;
                        dataLen -= read;
                    }
                    data = converter.convert(bytes);
                } else {
                    // Without a converter, records are expected to carry neither a length escape
                    // nor a payload.
                    assert dataLen == 0;
                    data = null;
                }
                return true;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void close() {
            // A second close does nothing, because the stream reference is cleared after the
            // first.
            if(dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                this.dis = null;
            }
        }
    }
    
    public XEventListIterator getIterator() {
        try {
            return new Iterator();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void write(BasicResourceWriter writer, ProgressReporter reporter)
    throws IOException {
        // Writes only the header; the records stay in the file at fileIndex, and the reading
        // constructor reads the fields back in this order.
        writer.writeVersion(VERSION);
        writer.writeInt64(minX);
        writer.writeInt64(maxX);
        writer.writeInt32(size);
        writer.writeInt32(fileIndex);
    }	
}
