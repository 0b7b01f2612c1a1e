package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.AbstractPacketResourceReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.util.persistence.ContinuedPacketReader;
import com.sap.jvm.profiling.util.persistence.ParallelProfilingInputStream;
import com.sap.jvm.profiling.util.persistence.ProfilingInputStream;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>The class {@link ResourceReaderImpl} implements a resource reader on top of a ProfilingSession. It is used to read a session from persisted format.</p>
 */
public final class ResourceReaderImpl extends AbstractPacketResourceReader
{
  private ResourceDataProvider resourceDataProvider;
  private ParallelProfilingInputStream prfInputStream;
  private long currentChunkEndPointer;
  private long currentPointer;
  private ControllerImpl controller;
  private long startPacketNumber;
  private ChunkHeaderMetaData[] chunkMetaData;
  private long nrOfStartPacketsToSkip;

  /**
   * Creates a resource reader that reads <code>nrOfPacketsToRead</code> Packets from the given input
   * stream. If you pass -1 as value to <code>nrOfPacketsToRead</code>, all Packets are read from the input stream.
   * The resource reader takes the ownership over the input stream.
   * @param startPacketNumber The number of packet from which it is started
   * @param nrOfPacketsToRead The number of Packets to read
   * @param resourceDataProvider ResourceDataProvider
   * @param controller Controller
   * @param metaData Chunk header meta data
   * @throws IOException thrown if an IOException occurs while reading
   */
  public ResourceReaderImpl(long startPacketNumber, long nrOfPacketsToRead, ResourceDataProvider resourceDataProvider, ControllerImpl controller, ChunkHeaderMetaData[] metaData) throws IOException {
    // A nrOfPacketsToRead of -1 means all packets and is mapped to Long.MAX_VALUE.
    super(controller.getProfilingSession(), nrOfPacketsToRead == -1 ? Long.MAX_VALUE : nrOfPacketsToRead);
    assert (nrOfPacketsToRead >= -1);

    this.resourceDataProvider = resourceDataProvider;
    this.chunkMetaData = metaData;
    this.startPacketNumber = startPacketNumber;

    this.controller = controller;
    this.setPacketReader(new ContinuedPacketReader(new ContinuedPacketReaderDataProviderImpl(), false));

    nrOfStartPacketsToSkip = 0;
    // Positioning runs before the stream is built, so currentPointer and currentChunkEndPointer
    // already point into the first chunk to read.
    goToStartChunk();

    prfInputStream = new ParallelProfilingInputStream(new ProfilingInputStream(new DataProviderImpl()));
  }

  /**
   * Reads out the full binary encoded file and generates the {@link ChunkHeaderMetaData} array
   * @param resourceDataProvider the data provider to read from
   * @param progressReporter the progress reporter
   */
  public static ChunkHeaderMetaData[] generateChunkHeaderMetaData(ResourceDataProvider resourceDataProvider, ProgressReporter progressReporter)
  throws IOException {
    // Only chunk headers are scanned, and each payload is skipped by seeking. The layout is int
    // header size, int packet count, boolean thread info flag and long payload length, at least 17
    // bytes. progressReporter must not be null.
    ArrayList<ChunkHeaderMetaData> metaData = new ArrayList<ChunkHeaderMetaData>();

    while(resourceDataProvider.isEof() == false) {
      long chunkHeaderStart = resourceDataProvider.getFilePointer();
      if (!progressReporter.report(chunkHeaderStart)) {
        throw new OperationCanceledException();
      }
      int chunkHeaderSize = resourceDataProvider.readInt();
      assert (chunkHeaderSize > 0);

      int nrOfPackets = resourceDataProvider.readInt();
      assert (nrOfPackets >=0);

      boolean threadInfoAvailable = resourceDataProvider.readBoolean();
      long currentChunkLength = resourceDataProvider.readLong();

      long currentPointer = resourceDataProvider.getFilePointer();
      // The payload starts at start + header size. The thread info offset is the position right
      // after the fixed fields, or -1 if there is none.
      ChunkHeaderMetaData newChunkMetaData = new ChunkHeaderMetaData(chunkHeaderStart,nrOfPackets, chunkHeaderStart + chunkHeaderSize,threadInfoAvailable ? currentPointer : -1);
      metaData.add(newChunkMetaData);

      // Example: a chunk at 100 with header size 17 and payload length 500 puts the next chunk at
      // 617.
      resourceDataProvider.seek(chunkHeaderStart + chunkHeaderSize + currentChunkLength);
    }
    ChunkHeaderMetaData[] retValue = new ChunkHeaderMetaData[metaData.size()];
    retValue = metaData.toArray(retValue);
    return retValue;
  }

  @Override
  public long getNrOfReadBytes() {
    // This is the raw file position, so chunk headers are counted too.
    return resourceDataProvider.getFilePointer();
  }

  @Override
  public int getStackTraceIndexForObjectId(long objectId) throws EOFException {
    // objectId is not used; the index is the next 32-bit value in the stream.
    return readInt32();
  }

  @Override
  public long readClassLoaderId() throws EOFException {
    return readInt32();
  }

  @Override
  public ClassLoaderObject readClassLoaderObject() throws EOFException {
    final int classLoaderId = readInt32();
    // An id of -1 encodes null. The class and method readers below use the same rule.
    if (classLoaderId == -1) {
      return null;
    }
    assert(classLoaderId >= 0);
    return getSession().getClassLoader(classLoaderId);
  }

  @Override
  public ClassObject readClassObject() throws EOFException {
    final int classId = readInt32();
    if (classId == -1) {
      return null;
    }
    assert(classId >= 0);
    return getSession().getClassObject(classId);
  }

  @Override
  public long readClassObjectId() throws EOFException {
    return readInt32();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MethodObject readMethodObject() throws EOFException {
    final int methodId = readInt32();
    if (methodId == -1) {
      return null;
    }
    assert(methodId >= 0);
    return getSession().getMethodObject(methodId);
  }


  @Override
  public long readMethodObjectId() throws EOFException {
    return readInt32();
  }

  public long readUniqueFileId() throws EOFException {
    return readInt64();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long readUniqueSocketId() throws EOFException {
    return readInt64();
  }

  @Override
  public ResourceName readResourceName() throws IOException {
    return new ResourceNameImpl(controller, this);
  }

  @Override
  public int readStackTraceIndex() throws EOFException {
    final int result = readInt32();
    assert result >= 0;
    return result;
  }

  @Override
  public void close() {
    // The data provider is closed directly here, because DataProviderImpl.close does nothing.
    resourceDataProvider.close();
    try {
      prfInputStream.close();
    } catch (IOException e) {
      Trace.error("Could not close profiling input stream", e);
    }
  }

  @Override
  public long getNrOfPacketsToSkip() {
    return nrOfStartPacketsToSkip;
  }

  /**
   * <p>Position the reading at the next chunk.</p>
   * @param readThreadInfo if set to true, thread info packets are also counted to nrOfPacketsToRead and
   *   nrOfStartPacketsToSkip.
   * @throws IOException thrown if an IOException occurs while reading
   */
  private void nextChunk(boolean readThreadInfo) throws IOException {

    // currentPointer == -1 marks the end of all chunks, after which DataProviderImpl returns -1.
    if (currentPointer == -1 || resourceDataProvider.isEof()) {
      this.currentPointer = -1;
      return;
    }

    // Read (and process) the next chunk beginning at the current pointer
    long chunkHeaderStart = resourceDataProvider.getFilePointer();

    int chunkHeaderSize = resourceDataProvider.readInt();
    // Unlike generateChunkHeaderMetaData, which only asserts, corrupted sizes here fail with an
    // IOException.
    if (chunkHeaderSize <= 0) {
      throw new IOException("The file seems to contain corrupted data.");
    }

    int nrOfPackets = resourceDataProvider.readInt();
    if (nrOfPackets < 0) {
      throw new IOException("The file seems to contain corrupted data.");
    }

    boolean threadInfoAvailable = resourceDataProvider.readBoolean();
    long currentChunkLength = resourceDataProvider.readLong();

    // Reading starts right after the thread info header, so its packets are streamed before the
    // chunk payload. They are added to both counts so they are read and then skipped.
    if (readThreadInfo && threadInfoAvailable) {
      // Read the thread info header following the chunk header and count its packets
      // as packets to read and to skip.

      long threadInfoStartOffset = resourceDataProvider.getFilePointer();
      int threadInfoChunkHeaderSize = resourceDataProvider.readInt();
      if (threadInfoChunkHeaderSize <= 0) {
        throw new IOException("The file seems to contain corrupted data.");
      }

      int nrOfThreadInfoPackets = resourceDataProvider.readInt();
      if (nrOfThreadInfoPackets < 0) {
        throw new IOException("The file seems to contain corrupted data.");
      }

      resourceDataProvider.seek(threadInfoStartOffset + threadInfoChunkHeaderSize);
      this.nrOfPacketsToRead += nrOfThreadInfoPackets;
      nrOfStartPacketsToSkip += nrOfThreadInfoPackets;

    } else {
      // Everything up to the end of the header, including any thread info, is skipped.
      resourceDataProvider.seek(chunkHeaderStart + chunkHeaderSize);
    }

    this.currentPointer = resourceDataProvider.getFilePointer();
    // The chunk end is taken from the header start, not from currentPointer.
    this.currentChunkEndPointer = chunkHeaderStart + chunkHeaderSize + currentChunkLength;
  }

  /**
   * <p>positions the file pointer to {@link ResourceReaderImpl#startPacketNumber}.</p>
   * @throws IOException thrown if an IOException occurs while reading
   */
  private void goToStartChunk() throws IOException {
    // Starting at 0 needs no metadata: the chunk at the current position is used, without its
    // thread info.
    if (startPacketNumber == 0) {
      // special case
      nextChunk(false);
      return;
    }

    int chunkIndex = 0;
    long nrOfSkippedPackets = 0;

    // Iterate as long we found a chunk which actually contains our start packet
    while( chunkIndex < chunkMetaData.length) {
      if (chunkMetaData[chunkIndex].getNrOfPackets() + nrOfSkippedPackets >= this.startPacketNumber) {
        break;
      }

      nrOfSkippedPackets += chunkMetaData[chunkIndex].getNrOfPackets();
      // Whole chunks before the start count as already read. They are also added to
      // nrOfPacketsToRead, so the remaining limit is unchanged.
      nrOfPacketsToRead += chunkMetaData[chunkIndex].getNrOfPackets();
      nrOfReadPackets += chunkMetaData[chunkIndex].getNrOfPackets();
      chunkIndex += 1;
    }

    // startPacketNumber must lie before the total packet count of all chunks.
    assert (chunkIndex < chunkMetaData.length);

    // Skip the correct number of packets
    nrOfStartPacketsToSkip = startPacketNumber - nrOfSkippedPackets - 1;
    // Example: chunks of 10, 10 and 10 with startPacketNumber 25 stop at index 2 with 20 skipped,
    // so 25 - 20 - 1 = 4 packets are skipped inside that chunk.
    nrOfPacketsToRead += nrOfStartPacketsToSkip;
    resourceDataProvider.seek(chunkMetaData[chunkIndex].getChunkOffset());
    // Only the start chunk's thread info is read; later chunks are entered with nextChunk(false).
    nextChunk(true);
  }

  private class DataProviderImpl extends InputStream
  {
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (currentPointer == -1) {
        return -1;
      }

      // Reads are clamped to the rest of the current chunk, so they never run into the next chunk
      // header.
      int maxLen = (int)(currentChunkEndPointer - currentPointer) < len ? (int)(currentChunkEndPointer - currentPointer) : len ;
      int readBytes = resourceDataProvider.read(b, off, maxLen);
      currentPointer += readBytes;

      if (currentPointer >= currentChunkEndPointer) {
        // At the chunk end the pointer moves past the next header, so callers see one continuous
        // payload stream.
        nextChunk(false);
      }

      return readBytes;
    }

    @Override
    public void close() throws IOException {
    }

    byte[] singleByteBuffer = new byte[1];
    @Override
    public int read() throws IOException {
      int readBytes = read(singleByteBuffer, 0, singleByteBuffer.length);
      // Masking gives 0..255 as InputStream requires. Without it, a 0xff byte would read as -1,
      // the end marker.
      return readBytes < 1 ? -1 : singleByteBuffer[0] & 0xff;
    }
  }

  private class ContinuedPacketReaderDataProviderImpl extends InputStream
  {
    @Override
    public int read() throws IOException {
      // prfInputStream is read at call time, so it only needs to be assigned before the first
      // read.
      return prfInputStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return prfInputStream.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {
      return prfInputStream.read(b);
    }

  }

}
