/*
 * Writes the file FileCollection reads: a header with a validity byte, the entry count and a start
 * and length slot per entry, followed by one gzip stream per entry appended at the end. Each
 * getWriter call closes the previous entry and patches its slot. finish does the same for the last
 * entry before marking the file valid. A returned writer must therefore not be used after the next
 * getWriter or after finish.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.util.io.RandomAccessFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class FileCollectionCreator {
    private final RandomAccessFile file;
    private final int nrOfFiles;
    private int writerIndex;
    private long start;
    private DataOutputStream writer;
    public FileCollectionCreator(File baseName, int nrOfFiles) throws IOException {
        // RandomAccessFile in rw mode does not truncate, so the old file is deleted first to keep
        // stale bytes from surviving past the new header.
        baseName.delete();
        file = new RandomAccessFile(baseName, "rw");
        file.write(0); // !valid
        file.writeInt(nrOfFiles);
        this.nrOfFiles = nrOfFiles;
        for (int i = 0; i < nrOfFiles; i++) {
            // These -1 placeholders remain for any index that never gets a writer.
            file.writeLong(-1); // pos
            file.writeLong(-1); // len
        }
    }

    public void finish() throws IOException {
        finishWriter();
        file.seek(0);
        file.write(1);
        file.close();
    }

    public DataOutputStream getWriter(int index) throws IOException {
        assert index >= 0;
        assert index < nrOfFiles;
        finishWriter();
        // Each new entry is appended at the current end of the file.
        this.start = file.length();
        file.seek(start);
        writerIndex = index;
        writer = new DataOutputStream(new BufferedOutputStream(
                new BestSpeedGZIPOutputStream(new RandomAccessFileOutputStream(file, false))));
        return writer;
    }

    private void finishWriter() throws IOException {
        if (writer != null) {
            // Closing writes the gzip trailer, so the length measured next covers the whole
            // compressed entry.
            writer.close();
            writer = null;
            long len = file.length() - start;
            file.seek(1 + Integer.SIZE / Byte.SIZE + writerIndex * (Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE));
            file.writeLong(start);
            file.writeLong(len);
        }
    }

    private static class BestSpeedGZIPOutputStream extends GZIPOutputStream {
        public BestSpeedGZIPOutputStream(OutputStream out) throws IOException {
            super(out);
            // def is the Deflater inherited from DeflaterOutputStream; lowering its level trades
            // output size for speed.
            this.def.setLevel(Deflater.BEST_SPEED);
        }
    }
}
