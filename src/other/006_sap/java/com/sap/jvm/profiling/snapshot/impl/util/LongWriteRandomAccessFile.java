/*
 * Stores an array of longs, addressed by slot, in a file, keeping up to 16 lines of 8192 longs in
 * memory and writing a line to disk only when it is evicted or on close. write maps a slot to its
 * line and loads that line: from disk if it lies within the bytes already flushed, otherwise
 * zero-filled. It then sets the value, and size reports the highest slot written plus one. Values
 * are flushed as big-endian bytes, eight per slot, so slot n sits at byte 8n.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.internal.util.ByteConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class LongWriteRandomAccessFile
{
    private static final int LONGS_PER_CACHE_LINE_LOG = 13;
    private static final int LONGS_PER_CACHE_LINE = 1 << LONGS_PER_CACHE_LINE_LOG;
    private static final int NR_OF_CACHE_LINES = 16;

    /**
     * Iteration order is load order: cache hits do not reorder entries, so eviction takes the line
     * that was loaded longest ago.
     */
    private final LinkedHashMap<Integer, long[]> cache;
    private final byte[] buffer;
    private long currIndex;
    private long[] currCacheLine;
    private final RandomAccessFile file;
    private long size;
    /**
     * Byte length covered by flushed lines; lines starting below it are read back rather than
     * zeroed.
     */
    private long fileSize;

    public LongWriteRandomAccessFile(File filename) throws IOException
    {
        file = new RandomAccessFile(filename, "rw");
        cache = new LinkedHashMap<Integer, long[]>();
        buffer = new byte[8 * LONGS_PER_CACHE_LINE];
        currIndex = -1;
    }

    private final long[] removeFromCache(int indexToRemove) throws IOException
    {
        long[] line = cache.get(indexToRemove);
        cache.remove(indexToRemove);
        if (currIndex == indexToRemove) {
            currCacheLine = null;
        }

        /* Write contents to the disk */
        {
            int pos = 0;
            for (long l : line) {
                buffer[pos] = (byte) (l >>> 56);
                buffer[pos + 1] = (byte) (l >>> 48);
                buffer[pos + 2] = (byte) (l >>> 40);
                buffer[pos + 3] = (byte) (l >>> 32);
                buffer[pos + 4] = (byte) (l >>> 24);
                buffer[pos + 5] = (byte) (l >>> 16);
                buffer[pos + 6] = (byte) (l >>> 8);
                buffer[pos + 7] = (byte) (l >>> 0);
                pos += 8;
            }

            long offset = ((long) indexToRemove) << (LONGS_PER_CACHE_LINE_LOG + 3);
            fileSize = Math.max(offset + buffer.length, fileSize);
            file.seek(offset);
            file.write(buffer);
        }
        return line;
    }

    private final void ensureCurrentCacheLine(int index) throws IOException
    {
        /* Get the current cache line */
        long[] cacheLine = cache.get(index);

        if (cacheLine != null) {
            currIndex = index;
            currCacheLine = cacheLine;
            return;
        } else if (cache.size() >= NR_OF_CACHE_LINES) {
            /* Remove the current cache line */
            int indexToRemove = cache.keySet().iterator().next();
            // The evicted line's array is flushed and then reused for the requested line.
            currCacheLine = removeFromCache(indexToRemove);
        } else {
            /* Allocate a new cache line */
            currCacheLine = new long[LONGS_PER_CACHE_LINE];
        }

        assert currCacheLine != null;

        cache.remove(index);
        cache.put(index, currCacheLine);
        
        long offset = ((long) index) << (LONGS_PER_CACHE_LINE_LOG + 3);
        
        /* (Maybe) read contents from the disk */
        if (offset < fileSize) {
            file.seek(offset);
            file.readFully(buffer);

            int pos = 0;
            for (int i = 0; i < LONGS_PER_CACHE_LINE; i++) {
                currCacheLine[i] = ByteConverter.readInt64(buffer, pos);
                pos += 8;
            }
        } else {
            Arrays.fill(currCacheLine, 0);
        }

        currIndex = index;
    }

    public void write(long offset, long value) throws IOException
    {
        assert offset >= 0;
        
        int index = (int) (offset >> LONGS_PER_CACHE_LINE_LOG);
        if (currIndex != index) {
            ensureCurrentCacheLine(index);
        }

        size = Math.max(offset + 1, size);

        index = (int) (offset & (LONGS_PER_CACHE_LINE - 1));
        currCacheLine[index] = value;
    }

    public long size()
    {
        return size;
    }
    
    public void close() throws IOException
    {
        // Keys are copied first because removeFromCache removes entries from the map while the
        // loop runs.
        Integer[] indices = cache.keySet().toArray(new Integer[cache.size()]);
        for (int index : indices) {
            removeFromCache(index);
        }
        
        assert cache.isEmpty();
        file.close();
    }
}
