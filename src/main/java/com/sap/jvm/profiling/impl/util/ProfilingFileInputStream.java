/*
 * Presents a profiling file as one byte stream and hides its on-disk layout. The first byte
 * selects the encoding: plain files, with an optional magic-and-version header, are read straight
 * through. For chunked files a table of offsets and lengths for mapping chunks and event chunks is
 * read first, and reads then walk every mapping chunk and afterwards every event chunk, skipping
 * each chunk's 4-byte header. Consumed bytes are counted under a lock so another thread can poll
 * progress against getLength. isProfilingContent is a static probe that checks only the leading
 * bytes.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class ProfilingFileInputStream extends InputStream{
  private static final int SNP_FILE_ENCODING = 8;
  public static final int SNP_FILE_MAGIC_NUMBER = 0xdeadbeef;
  public static final int CHUNKED_FILE_ENCODING = 0x01;
  public static final int PLAIN_FILE_ENCODING = 0x02;
  public static final int PLAIN_FILE_WITH_HEADER_ENCODING = 0x03;
  public static final int CHUNKED_FILE_WITH_HEADER_ENCODING = 0x05;
  public static final int PLAIN_FILE_WITH_HEADER_MAGIC = 0xbeefcace;
  public static final int CHUNK_HEADER_SIZE = 4;

  private final RandomAccessFile file;
  /**
   * Parallel arrays filled by createHeaderInformation: index i of an offsets array and of the
   * matching lengths array describe the same chunk.
   */
  private long mappingFileChunkOffsets[];
  private long eventFileChunkOffsets[];
  private int mappingFileChunkLengths[];
  private int eventFileChunkLengths[];

  /**
   * Chunk cursor: isReadMap picks the array family and currentIndex the chunk. currentOffset
   * starts at CHUNK_HEADER_SIZE, so a chunk is used up when currentOffset reaches currentLength,
   * meaning the lengths include the header.
   */
  private boolean isReadMap;
  private int currentIndex;
  private int currentOffset;
  private int currentLength;
  private int encoding;
  private long nrOfReadBytes; // TODO: long with initial addend 1 or int?
  /**
   * Dedicated monitor guarding nrOfReadBytes, separate from the stream's own reads.
   */
  private Object lockNrOfReadBytes;
  private long fileLength;
  private ProfilingVersion version;
  
  /**
   * Returns false on any IOException, including one from close, since the return in the finally
   * block replaces an earlier result. For the SNP encoding a version is rejected only when all
   * three of its parts are negative.
   */
  public static boolean isProfilingContent(String filename) {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(filename, "r");
      int encoding = file.read();
      if (encoding == SNP_FILE_ENCODING) {
        int magicNumber = file.readInt();
        if (magicNumber != SNP_FILE_MAGIC_NUMBER) {
          return false;
        }
        // Header - skip it.
        short hLength = file.readShort();
        if (hLength < 0) {
          return false;
        }
        // Skip Profiling Version
        short majorV = file.readShort();
        short minorV = file.readShort();
        short microV = file.readShort();
        if (majorV < 0 && minorV < 0 && microV < 0) {
          return false;
        }
        // Skip Jvm Version
        majorV = file.readShort();
        minorV = file.readShort();
        microV = file.readShort();
        if (majorV < 0 && minorV < 0 && microV < 0) {
          return false;
        }
        int nrOfSnapshots = file.readInt();
        if (nrOfSnapshots < 0) {
          return false;
        }
        int nrOfResources = file.readInt();
        if (nrOfResources < 0) {
          return false;
        }
        return true;
      } else if (encoding == CHUNKED_FILE_ENCODING || encoding == CHUNKED_FILE_WITH_HEADER_ENCODING) {
        if (encoding == CHUNKED_FILE_WITH_HEADER_ENCODING) {
          int magic = file.readInt();
          if (magic != PLAIN_FILE_WITH_HEADER_MAGIC) {
            return false;
          }
        }
        return true;
      } else if (encoding == PLAIN_FILE_ENCODING) {
        return true;
      } else if (encoding == PLAIN_FILE_WITH_HEADER_ENCODING) {
        // Read 4 bytes magic
        int magic = file.readInt();
        if (magic != PLAIN_FILE_WITH_HEADER_MAGIC) {
          return false;
        }
        return true;
      } else {
        return false;
      }
    } catch (IOException ex) {
      return false;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException ex) {
          return false;
        }
      }
    }
  }
  
  
  public ProfilingFileInputStream(String fileName) throws IOException{
    file = new RandomAccessFile(fileName, "r");
    this.nrOfReadBytes=1l; // The first byte for the encoding is already read
    lockNrOfReadBytes = new Object();
    this.fileLength = file.length();
    // On an empty file read() returns -1, which matches no encoding and ends in the
    // invalid-encoding exception below.
    encoding = file.read();
    if(encoding==PLAIN_FILE_ENCODING || encoding == PLAIN_FILE_WITH_HEADER_ENCODING)
    {
      if (encoding == PLAIN_FILE_WITH_HEADER_ENCODING)
      {
        int magic = file.readInt();
        if (magic != PLAIN_FILE_WITH_HEADER_MAGIC) {
          throw new IOException(fileName + " is not a valid profiling file (wrong magic header)");
        }

        // headerSize is measured from the start of the file, so seeking to it skips the rest of
        // the header. The counter adds headerSize - 1 because the encoding byte is already
        // counted; for example, headerSize 20 brings it to 20.
        int headerSize = file.readUnsignedShort();
        int majorVersion = file.readUnsignedShort();
        int minorVersion = file.readUnsignedShort();
        int microVersion = file.readUnsignedShort();
        file.seek(headerSize);
        incrementNrOfReadBytes(headerSize-1);
        version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
      }
    }
    else
    {
      if(encoding==CHUNKED_FILE_ENCODING || encoding == CHUNKED_FILE_WITH_HEADER_ENCODING)
      {
        if (encoding == CHUNKED_FILE_WITH_HEADER_ENCODING)
        {
          int magic = file.readInt();
          if (magic != PLAIN_FILE_WITH_HEADER_MAGIC) {
            throw new IOException(fileName + " is not a valid profiling file");
          }
          // Unlike the plain header, the chunked header carries no size field: only the magic and
          // three versions, 10 bytes after the encoding byte.
          int majorVersion = file.readUnsignedShort();
          int minorVersion = file.readUnsignedShort();
          int microVersion = file.readUnsignedShort();
          version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
          incrementNrOfReadBytes(10l); // 4 for the magic, 2*3 for the versions
        }
        createHeaderInformation();
        isReadMap = true;
        currentIndex = 0;
        // Starts inside the first mapping chunk, just past its 4-byte header.
        file.seek(mappingFileChunkOffsets[currentIndex]+CHUNK_HEADER_SIZE);
        currentOffset=CHUNK_HEADER_SIZE;
        currentLength=mappingFileChunkLengths[currentIndex];
      }
      else
        throw new IOException(fileName + " is not a valid profiling file (invalid encoding " + encoding + ")");
    }
  }

  @Override
  public int read() throws IOException {
    // TODO: check possibility to save if and incrementNrOfReadBytes
    if(encoding ==CHUNKED_FILE_ENCODING || encoding == CHUNKED_FILE_WITH_HEADER_ENCODING)
    { 
      // In chunked mode an exhausted chunk moves the cursor to the next one, and -1 is returned
      // once the last event chunk is done.
      if(currentOffset==currentLength)
      {
        if(!getNextFileChunk())
          return -1;
      }
      currentOffset++;
    }
    incrementNrOfReadBytes(1l);
    return file.read();
  }
  
  /**
   * <code>read</code> copies data from the file to a byte array. 
   * If the file is chunked, it tries to copy all the remaining bytes of the current chunk
   * and sets the other positioning variables (<code>currentOffset</code>, 
   * <code>currentLength</code>, <code>currentIndex</code>, and <code>isReadMap</code>) correspondingly.
   * Otherwise, this is delegated to <code>file</code>. 
   * 
   * @param b byte array to be filled
   * @param off offset into <code>b</code> at which the fill starts
   * @param len maximal number of bytes to go into <code>b</code>
   * @return Number of bytes filled or -1 if end of file was reached
   */
  @Override
  public int read(byte[]b, int off, int len) throws IOException {
    // TODO: check possibility to save if and incrementNrOfReadBytes
    if(encoding ==CHUNKED_FILE_ENCODING || encoding == CHUNKED_FILE_WITH_HEADER_ENCODING)
    {
      if(currentOffset==currentLength)
      {
        if(!getNextFileChunk())
          return -1;            
      }
      // Caps the read at what is left in the current chunk so one call never runs into the next
      // chunk's header; for example, len 100 with 30 bytes left reads at most 30.
      int numberBytesToRead = len<currentLength-currentOffset ? len : currentLength-currentOffset;
      int retValue = file.read(b, off, numberBytesToRead);
      incrementNrOfReadBytes((long)retValue);
      if(retValue!=-1)
        currentOffset += retValue;
      return retValue;            
    }
    int retValue = file.read(b, off, len);
    incrementNrOfReadBytes((long)retValue);
    return retValue;
  }

  @Override
  public void close() throws IOException {
    file.close();
    
    // TODO clear everything if possible
    mappingFileChunkLengths = null;
    mappingFileChunkOffsets = null;
    eventFileChunkLengths = null;
    eventFileChunkOffsets = null;
  }

  /**
   * Table layout: two ints for the chunk counts, then an 8-byte offset and a 4-byte length per
   * mapping chunk, then the same per event chunk. For example, 3 mapping and 2 event chunks add 8
   * + 60 = 68 bytes.
   */
  private void createHeaderInformation() throws IOException{
    long increment = 0l;
    int numberMappingFileChunks = file.readInt();
    int numberEventFileChunks = file.readInt();
    increment +=8l;
    mappingFileChunkOffsets = new long[numberMappingFileChunks];
    eventFileChunkOffsets = new long[numberEventFileChunks];
    mappingFileChunkLengths = new int[numberMappingFileChunks];
    eventFileChunkLengths = new int[numberEventFileChunks];
    for(int i=0;i<numberMappingFileChunks;i++)
    {
      mappingFileChunkOffsets[i]=file.readLong();
      mappingFileChunkLengths[i]=file.readInt();
    }
    increment += 12*numberMappingFileChunks;
    for(int i=0;i<numberEventFileChunks;i++)
    {
      eventFileChunkOffsets[i]=file.readLong();
      eventFileChunkLengths[i]=file.readInt();
    }
    increment += 12*numberEventFileChunks;
    incrementNrOfReadBytes(increment);
  }

  private boolean getNextFileChunk() throws IOException{
    if(isReadMap)
    {
      currentIndex++;
      // when all mapping file chunks have been read, continue with the event file chunks
      if(currentIndex==mappingFileChunkOffsets.length)
      {
        isReadMap=false;
        // Setting -1 lets the event branch below, which runs in the same call, increment to index
        // 0.
        currentIndex=-1;
      }
      else
      {
        file.seek(mappingFileChunkOffsets[currentIndex]+CHUNK_HEADER_SIZE);
        currentOffset=CHUNK_HEADER_SIZE;
        currentLength=mappingFileChunkLengths[currentIndex];
      }
    }
    if(!isReadMap)
    {
      currentIndex++;
      if(currentIndex >= eventFileChunkOffsets.length)
        return false;
      file.seek(eventFileChunkOffsets[currentIndex]);
      // An event chunk's header int is read and counted. For the first event chunk it is also a
      // number of bytes to skip before the data, and currentOffset grows by the same amount so the
      // remaining length shrinks with it.
      int offset = file.readInt();
      incrementNrOfReadBytes(CHUNK_HEADER_SIZE);
      currentOffset=CHUNK_HEADER_SIZE;
      currentLength=eventFileChunkLengths[currentIndex];
      if(currentIndex==0)
      {
        int toSkip = offset;
        while(toSkip>0)
        {
          // skipBytes may skip fewer bytes than asked, hence the loop; a call that makes no
          // progress raises IOException rather than looping forever.
          int skipped = file.skipBytes(toSkip);
          if(skipped > 0){
            toSkip -= skipped;
          } else {
            throw new IOException("Skip failed with " + skipped);
          }
        }
        currentOffset+=offset;
      }
    }
    return true;
  }
  
  public long getLength(){
    return  fileLength;
  }
  
  public long getNrOfReadBytes(){
    // Synchronized so a polling thread sees a whole long value, because plain long reads and
    // writes are not guaranteed atomic in Java.
    synchronized(lockNrOfReadBytes){
      return nrOfReadBytes;
    }
  }
  
  private void incrementNrOfReadBytes(long increment){
    synchronized(lockNrOfReadBytes){
      nrOfReadBytes += increment;
    }
  }
  
  /**
   * Stays null for encodings without a version header.
   */
  public ProfilingVersion getVersion(){
    return version;
  }
  
  public boolean usesChunkedFile() {
    return encoding == CHUNKED_FILE_ENCODING || encoding == CHUNKED_FILE_WITH_HEADER_ENCODING;
  }
}
