package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.util.misc.ByteConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A random access file mechanism that writes {@code long} values to a
 * file. It does so via a cache of lines that keeps the data and writes
 * a line to the file when it is evicted from the cache or the file is
 * closed.
 */
public class LongWriteRandomAccessFile
{
  /**
   * Each line holds 2^13 = 8192 longs, or 65536 bytes, so 16 lines hold 1 MiB of values before
   * anything is flushed.
   */
  private static final int 
    LONGS_PER_CACHE_LINE_LOG = 13,
    LONGS_PER_CACHE_LINE = 1<<LONGS_PER_CACHE_LINE_LOG;
  private static final int NR_OF_CACHE_LINES = 16;

  private final RandomAccessFile file;
  private final LinkedHashMap<Integer, long[]> cache;
  private final byte[] buffer;
  /**
   * The constructor sets this to -1 so that the first write loads a line, even for index 0.
   */
  private long currIndex;
  private long[] currCacheLine;
  /**
   * This counts longs: the highest written offset plus one.
   */
  private long size;
  /**
   * This counts bytes covered by flushed lines. It starts at 0, so the contents of an existing
   * file are never read back.
   */
  private long fileSize;

  /**
   * Creates a new {@link LongWriteRandomAccessFile} backed up by the given
   * file.
   * 
   * @param filename the file to write to
   * @throws IOException if an I/O error occurs
   * @see RandomAccessFile
   */
  public LongWriteRandomAccessFile(File filename) throws IOException
  {
    this.file=new RandomAccessFile(filename, "rw");
    this.cache=new LinkedHashMap<>();
    this.buffer=new byte[LONGS_PER_CACHE_LINE*8];
    this.currIndex=-1;
  }
  
  /**
   * Remove a cache line from the cache and sync its values to the file.
   * 
   * @param indexToRemove the index of the cache line to remove
   * @return the removed cache line
   * 
   * @throws IOException if any I/O exceptions occur during flush to file
   */
  private final long[] removeFromCache(int indexToRemove) throws IOException
  {
    long[] line=this.cache.get(indexToRemove);
    this.cache.remove(indexToRemove);
    if (this.currIndex==indexToRemove) this.currCacheLine=null;
    int pos=0;
    // Each long is stored most significant byte first. The shared buffer is filled exactly by one
    // line.
    for (long value : line)
    {
      this.buffer[pos]=(byte)(value>>>56);
      this.buffer[pos+1]=(byte)(value>>>48);
      this.buffer[pos+2]=(byte)(value>>>40);
      this.buffer[pos+3]=(byte)(value>>>32);
      this.buffer[pos+4]=(byte)(value>>>24);
      this.buffer[pos+5]=(byte)(value>>>16);
      this.buffer[pos+6]=(byte)(value>>>8);
      this.buffer[pos+7]=(byte)(value>>>0);
      pos+=8;
    }
    
    // The byte position is index * 8192 * 8, i.e. index << 16. For example, line 2 starts at byte
    // 131072.
    final long offset=((long)indexToRemove)<<(LONGS_PER_CACHE_LINE_LOG+3);
    // Flushes always write a whole line, so any line starting below fileSize can be read back in
    // full.
    this.fileSize=Math.max(offset+this.buffer.length, this.fileSize);
    this.file.seek(offset);
    this.file.write(this.buffer);
    return line;
  }
  
  /**
   * This method ensures that the cache line with the given index is
   * loaded, e.g. by assigning {@link #currCacheLine} to it. If it is not
   * loaded, it is fetched from the cache or loaded from the file, if
   * there is no available cache space then a previous cache space is
   * removed. The {@link #cache} is updated if necessary.
   * 
   * @param index the index of the cache line to be loaded and set as
   * {@link #currCacheLine}
   * @throws IOException if any exception occurs while loading the cache
   * line from the file
   */
  @SuppressWarnings("boxing")
  private final void ensureCurrentCacheLine(int index) throws IOException
  {
    long[] cacheLine=this.cache.get(index);
    if (cacheLine!=null)
    {
      this.currIndex=index;
      this.currCacheLine=cacheLine;
      return;
    }
    if (this.cache.size()>=NR_OF_CACHE_LINES)
    {
      // The map is insertion-ordered, so the earliest-loaded line is flushed and its array reused,
      // not the least recently written one.
      int indexToRemove=this.cache.keySet().iterator().next();
      this.currCacheLine=removeFromCache(indexToRemove);
      this.cache.remove(index);
      this.cache.put(index, this.currCacheLine);
    }
    else
    {
      this.currCacheLine=new long[LONGS_PER_CACHE_LINE];
      this.cache.put(index, this.currCacheLine);
    }
    final long offset=((long)index)<<(LONGS_PER_CACHE_LINE_LOG+3);
    // Lines that were never flushed have no data in the file yet, so they start as zeros.
    if (offset<this.fileSize)
    {
      this.file.seek(offset);
      this.file.readFully(this.buffer);

      int pos=0;
      for (int i=0;i<LONGS_PER_CACHE_LINE;++i)
      {
        this.currCacheLine[i]=ByteConverter.readInt64(this.buffer, pos);
        pos+=8;
      }
    }
    else
    {
      // The array may be a reused one that still holds the evicted line's values, so it must be
      // cleared.
      Arrays.fill(this.currCacheLine, 0);
    }
    this.currIndex=index;
  }
  
  /**
   * Write {@code value} to the specified {@code offset} in the file
   * 
   * @param offset the offset, where we expect to write the {@code value}.
   * @param value the {@code long} value to write to the file at position
   * {@code offset}
   * @throws IOException if any I/O related exceptions occur during file
   * access
   */
  public void write(long offset, long value) throws IOException
  {
    assert offset>=0;
    // The offset counts longs, not bytes. For example, offset 10000 goes to line 1, slot 1808.
    int index=(int)(offset>>LONGS_PER_CACHE_LINE_LOG);
    if (this.currIndex!=index)
    {
      ensureCurrentCacheLine(index);
    }
    this.size=Math.max(offset+1, this.size);
    index=(int)(offset&(LONGS_PER_CACHE_LINE-1));
    this.currCacheLine[index]=value;
  }
  
  /**
   * @return the size of the part of this file that may contain values,
   * i.e. one more than the highest offset written so far
   */
  public long size()
  {
    return this.size;
  }
  
  /**
   * Close this file, flushing all cache pages to the file.
   * 
   * @throws IOException if an I/O error occurs
   */
  public void close() throws IOException
  {
    // The keys are copied first because removeFromCache changes the map, which would break
    // iteration over its key set.
    final Integer[] indices=this.cache.keySet().toArray(new Integer[this.cache.size()]);
    for (int index : indices)
    {
      removeFromCache(index);
    }
    assert this.cache.isEmpty();
    this.file.close();
  }
}
