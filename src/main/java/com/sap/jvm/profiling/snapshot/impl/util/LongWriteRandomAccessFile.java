/*
 * Stores a growing array of longs in a file and keeps up to 16 blocks of 8192 longs in memory, so
 * that repeated writes near each other do not touch the disk. write maps an offset to a block and
 * loads it through ensureCurrentCacheLine when it is not the current one. When the cache is full,
 * removeFromCache flushes the oldest inserted block and its array is reused. Blocks reach the file
 * only on eviction or in close, so close must run before the file holds every value.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A random access file for long values using a cache with line replacement
 * heuristic based upon insertion order.
 * <p>
 * To be used to improve performance when using dynamic increments in longs.
 *
 */
public class LongWriteRandomAccessFile
{
	private static final int LONGS_PER_CACHE_LINE_LOG = 13;
	/**
	 * Must equal 1 << LONGS_PER_CACHE_LINE_LOG (2^13 = 8192), because write shifts by the log to
	 * get the block and masks with LONGS_PER_CACHE_LINE - 1 to get the slot.
	 */
	private static final int LONGS_PER_CACHE_LINE = 8 * 1024;
	
	private static final int NR_OF_CACHE_LINES = 16;

	/**
	 * A plain LinkedHashMap keeps insertion order and get does not reorder it, so the first key is
	 * the block loaded longest ago, even if it was used recently.
	 */
	private final LinkedHashMap<Integer, long[]> cache;
	private final byte[] buffer;
	
	private final RandomAccessFile file;
	
	private long currIndex;
	private long[] currCacheLine;
	
	private long size;
	/**
	 * Byte length of the file region flushed so far; blocks starting below it are read back, and
	 * blocks at or past it start as zeros.
	 */
	private long fileSize;
	
	public LongWriteRandomAccessFile(File filename) throws IOException
	{
		file = new RandomAccessFile(filename, "rw");

		cache = new LinkedHashMap<Integer, long[]>();

		buffer = new byte[ LONGS_PER_CACHE_LINE * 8];
		
		// -1 matches no block, so the first write always loads one.
		currIndex = -1;
	}

	private final long[] removeFromCache(int indexToRemove) throws IOException
	{
		long[] line = cache.get(indexToRemove);
		cache.remove(indexToRemove);
		if (currIndex == indexToRemove)
		{
			currCacheLine = null;
		}
		
		int pos = 0;
		for (long value : line)
		{
			// Values go out big-endian, the order that ensureCurrentCacheLine decodes.
			buffer[pos] = (byte)(value >>> 56);
			buffer[pos + 1] = (byte)(value >>> 48);
			buffer[pos + 2] = (byte)(value >>> 40);
			buffer[pos + 3] = (byte)(value >>> 32);
			buffer[pos + 4] = (byte)(value >>> 24);
			buffer[pos + 5] = (byte)(value >>> 16);
			buffer[pos + 6] = (byte)(value >>> 8);
			buffer[pos + 7] = (byte)(value >>> 0);
			
			pos += 8;
		}
		
		// Byte position of the block: index 3 gives 3 << 13 = 24576 longs, times 8 = 196608 bytes.
		long offset = (((long)indexToRemove) << LONGS_PER_CACHE_LINE_LOG) * 8;
		fileSize = Math.max(offset + buffer.length, fileSize);
		file.seek(offset);
		file.write(buffer);
		
		return line;
	}
	
	@SuppressWarnings("null")
	private final void ensureCurrentCacheLine(int index) throws IOException
	{
		long[] cacheLine = cache.get(index);
		if (cacheLine != null)
		{
			currIndex = index;
			currCacheLine = cacheLine;
			return;
		}
		
		if (cache.size() >= NR_OF_CACHE_LINES)
		{
			// evict the oldest inserted line and reuse its array
			int indexToRemove = cache.keySet().iterator().next();
			currCacheLine = removeFromCache(indexToRemove);
			cache.remove(index);
			cache.put(index, currCacheLine);
		}
		else
		{
			currCacheLine = new long[LONGS_PER_CACHE_LINE];
			cache.put(index, currCacheLine);
		}
		
		long offset = (((long)index) << LONGS_PER_CACHE_LINE_LOG) * 8;
		
		if (offset < fileSize)
		{
			file.seek(offset);
			file.readFully(buffer);
			
			int pos = 0;
			for (int i = 0; i < LONGS_PER_CACHE_LINE; ++i)
			{
				// The top byte is left unmasked because shifting it by 56 discards its sign
				// extension.
				currCacheLine[i] 
				    = (((long)buffer[pos]) << 56)
					+ (((long)(buffer[pos + 1] & 0xff)) << 48)
					+ (((long)(buffer[pos + 2] & 0xff)) << 40)
					+ (((long)(buffer[pos + 3] & 0xff)) << 32)
					+ (((long)(buffer[pos + 4] & 0xff)) << 24)
					+ (((long)(buffer[pos + 5] & 0xff)) << 16)
					+ (((long)(buffer[pos + 6] & 0xff)) << 8)
					+ (((long)(buffer[pos + 7] & 0xff)) << 0);
	
				pos += 8;
			}
		}
		else
		{
			Arrays.fill(currCacheLine, 0);
		}
		currIndex = index;
	}

	public void write(long offset, long value) throws IOException
	{
		assert(offset >= 0);
		
		// For offset 10000 this gives block 10000 >> 13 = 1, and further down slot 10000 & 8191 =
		// 1808.
		int index = (int)(offset >> LONGS_PER_CACHE_LINE_LOG);
		
		if (currIndex != index)
		{
			ensureCurrentCacheLine(index);
		}
		// size is the highest offset written plus one, not the number of writes.
		size = Math.max(offset + 1, size);

		index = (int)(offset & (LONGS_PER_CACHE_LINE - 1));
		currCacheLine[index] = value;
	}
	
	public long size()
	{
		return size;
	}
	
	public void close() throws IOException
	{
		// Keys are copied first because removeFromCache deletes entries from the map being walked.
		Integer[] indices = cache.keySet().toArray(new Integer[cache.size()]);
		for (int index : indices)
		{
			removeFromCache(index);
		}
		assert(cache.isEmpty());
		
		file.close();
	}
}
