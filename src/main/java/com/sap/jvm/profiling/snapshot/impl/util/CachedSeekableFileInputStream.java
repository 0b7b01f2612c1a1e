package com.sap.jvm.profiling.snapshot.impl.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;

/**
 * A seekable {@link InputStream} that reads from a file via an
 * in-memory cache.
 */
public class CachedSeekableFileInputStream extends InputStream
{
  /**
   * Each cache line holds 2^15 = 32768 bytes, so 16 lines keep at most 512 KiB of the file in
   * memory.
   */
  private static final int 
    BYTES_PER_CACHE_LINE_LOG = 15,
    BYTES_PER_CACHE_LINE = 1 << BYTES_PER_CACHE_LINE_LOG;
  private static final int NR_OF_CACHE_LINES = 16;
  
  private final RandomAccessFile file;
  private final LinkedHashMap<Integer, byte[]> cache;
  private long offset;
  /**
   * This starts at 0 with no line loaded, so readers also test currCacheLine for null before
   * trusting this index.
   */
  private int currIndex;
  private byte[] currCacheLine;
  
  /**
   * Create a new {@link CachedSeekableFileInputStream} that
   * reads from the specified file.
   * 
   * @param filename the file to read from
   * @throws IOException if an I/O error occurs
   * @see java.io.RandomAccessFile
   */
  public CachedSeekableFileInputStream(File filename) throws IOException
  {
    this.file=new RandomAccessFile(filename, "r");
    this.cache=new LinkedHashMap<>();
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
  private final void ensureCurrentCacheLine(int index) throws IOException
  {
    byte[] cacheLine=this.cache.get(index);
    if (cacheLine!=null)
    {
      this.currIndex=index;
      this.currCacheLine=cacheLine;
      return;
    }
    // When the cache is full, the current line's entry is dropped and the array of the
    // earliest-inserted remaining line is reused. The map is insertion-ordered and get does not
    // reorder it, so the reused line is not the least recently read.
    if (this.cache.size()>=NR_OF_CACHE_LINES)
    {
      this.cache.remove(this.currIndex);
      int indexToRemove=this.cache.keySet().iterator().next();
      this.currCacheLine=this.cache.remove(indexToRemove);
      this.cache.put(index, this.currCacheLine);
    }
    else
    {
      this.currCacheLine=new byte[BYTES_PER_CACHE_LINE];
      this.cache.put(index, this.currCacheLine);
    }
    // The index is cast before shifting so that indices of 65536 and above do not overflow int.
    // For example, line 3 starts at byte 98304.
    this.file.seek(((long)index)<<BYTES_PER_CACHE_LINE_LOG);
    int pos=0, left=this.currCacheLine.length;
    while (left>0)
    {
      int result=this.file.read(this.currCacheLine, pos, left);
      // At end of file the loop stops, and the rest of the line is left as it was.
      if (result<=0) break;
      pos+=result; left-=result;
    }
    this.currIndex=index;
  }
  
  @Override
  public void close() throws IOException
  {
    this.file.close();
  }
  
  @Override
  public int read() throws IOException
  {
    int index=(int)(this.offset>>BYTES_PER_CACHE_LINE_LOG);
    if (this.currIndex!=index||this.currCacheLine==null)
    {
      ensureCurrentCacheLine(index);
    }
    // This is the position inside the line. For example, offset 70000 is line 2, byte 4464.
    index=(int)(this.offset&(BYTES_PER_CACHE_LINE-1));
    ++this.offset;
    // The byte is masked to 0..255. End of file is never reported as -1 here.
    return 0xFF&this.currCacheLine[index];
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    int 
      index=(int)(this.offset>>BYTES_PER_CACHE_LINE_LOG),
      fromStart=(int)(this.offset&(BYTES_PER_CACHE_LINE-1));
    int pos=off,left=len;
    while (left>0)
    {
      if (this.currIndex!=index||this.currCacheLine==null)
      {
        ensureCurrentCacheLine(index);
      }
      // A request that crosses a line end is split. From byte 32000 with 2000 left, 768 bytes come
      // from this line and 1232 from the next.
      int fromEnd=Math.min(fromStart+left, BYTES_PER_CACHE_LINE);
      int size=fromEnd-fromStart;
      System.arraycopy(this.currCacheLine, fromStart, b, pos, size);
      left-=size; pos+=size;
      ++index; fromStart=0;
    }
    // This always reports len, so a call with len 0 returns 0 without touching the file.
    this.offset+=len;
    return len;
  }
  
  /**
   * Seeks to the specified position in the file.
   * 
   * @param newOffset a long containing the desired position within
   * the file as the number of bytes from the start of the file
   * 
   * @see java.io.RandomAccessFile#seek(long)
   */
  public void seek(long newOffset)
  {
    // This only moves the logical position. The file is read on the next read that needs another
    // line.
    assert newOffset>=0;
    this.offset=newOffset;
  }
}
