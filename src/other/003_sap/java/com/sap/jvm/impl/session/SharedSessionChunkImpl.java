/*
 * Stores and retrieves the contents of one chunk of a shared session kept in raw shared memory,
 * either as a whole serialized object or as the chunk's list of raw byte buffers. The size and
 * buffer methods lock the session handle, fetch the raw session as pool item 3, find the chunk by
 * id in its address array and unlock in a finally block. A thread reserves a chunk by writing its
 * global thread id as the chunk's accessor. getChunkBuffers or newChunkBuffer set that accessor,
 * and releaseChunkBuffers clears it. Accessors of threads that are no longer valid count as free.
 * The session's total size is adjusted with every change to a chunk's size.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.Raw;
import com.sap.jvm.impl.session.raw.RawAddressArray;
import com.sap.jvm.impl.session.raw.RawByteArray;
import com.sap.jvm.impl.session.raw.RawChunk;
import com.sap.jvm.impl.session.raw.RawSession;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;

public class SharedSessionChunkImpl {
  /**
   * Raw type handles fetched once and shared by every method to read and write structures at raw
   * addresses.
   */
  private static final RawSession rawSessionKlass = RawSession.klass();
  private static final RawChunk rawChunkKlass = RawChunk.klass();
  private static final RawByteArray rawByteArrayKlass = RawByteArray.klass();
  private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();
  private static final Raw rawKlass = Raw.klass();

  /**
   * Only static methods are offered, so construction is refused outright.
   */
  private SharedSessionChunkImpl() {
    throw new InternalError("don't instantiate");
  }

  /**
   * The name is resolved from the chunk id alone; the session handle takes no part in the lookup.
   */
  public static String getChunkName(final int sessionHandle, final int chunkId)
  throws SharedDataAccessExceptionImpl {
    return SharedSessionStoreImpl.lookupChunkName(chunkId);
  }

  public static long getChunkSize(final int sessionHandle, final int chunkId)
  throws SharedDataAccessExceptionImpl {
    // The lock is held while raw structures are read so the chunk array cannot change underneath;
    // the finally block releases it on every path, including the exception.
    SharedPoolImpl.lockHandle(sessionHandle);
    try {
      final long rawSession =
        SharedPoolImpl.getItem(sessionHandle, 3);
      final long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
      final long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
      // A zero address in the chunk array means no chunk exists at that id.
      if (rawChunk == 0)
        throw new SharedDataAccessExceptionImpl("no chunk with id " + chunkId);
      return rawChunkKlass.getSize(rawChunk);
    }
    finally {
      SharedPoolImpl.unlockHandle(sessionHandle);
    }
  }

  /**
   * Serializes content through an object stream layered over a buffer stream bound to this session
   * and chunk, with the callback given to the object stream.
   */
  public static void setContent(final int sessionHandle, final int chunkId, final Object content,
                                final SerializationCallbackImpl callback)
  throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl, IOException {
    SharedByteBufferOutputStream bbOut = null;
    SharedSessionChunkOutputStream objOut = null;
    try {
      bbOut = new SharedByteBufferOutputStream(sessionHandle, chunkId);
      objOut = new SharedSessionChunkOutputStream(bbOut, callback);
      objOut.writeObject(content);
    }
    finally {
      // Closing the object stream also handles the buffer stream; the buffer stream is closed
      // directly only when the object stream was never created, so each stream is closed once.
      if (objOut != null)
        objOut.close();
      else if (bbOut != null)
        bbOut.close();
    }
  }

  /**
   * Handed to the caller's deserialization callback so that it can delegate class and proxy
   * resolution back to the chunk's input stream; the other two methods throw because nothing is
   * expected to call them through this adaptor.
   */
  private static class BackDelegationCallbackAdaptor implements DeserializationCallbackImpl {
    private final SharedSessionChunkInputStream inputStream;

    BackDelegationCallbackAdaptor(final SharedSessionChunkInputStream inputStream) {
      this.inputStream = inputStream;
    }

    public Class resolveClass(final ObjectStreamClass desc, Object clsLldrHndl)
    throws ClassNotFoundException, IOException {
      return inputStream.delegateResolveClass(desc);
    }

    public Object resolveObject(Object obj) {
      throw new InternalError("should not be called");
    }

    public Class resolveProxyClass(final String[] interfaces, Object clsLldrHndl)
    throws ClassNotFoundException, IOException {
      return inputStream.delegateResolveProxyClass(interfaces);
    }

    public void setBackDelegationCallback(final DeserializationCallbackImpl backDelegationCallback) {
      throw new InternalError("should not be called");
    }
  }

  public static Object getContent(final int sessionHandle, final int chunkId,
                                  final DeserializationCallbackImpl callback)
  throws SharedDataAccessExceptionImpl, IOException, ClassNotFoundException {
    SharedByteBufferInputStream bbIn = null;
    SharedSessionChunkInputStream objIn = null;
    try {
      bbIn = new SharedByteBufferInputStream(sessionHandle, chunkId);
      // An empty chunk yields null without building an object stream; the finally block still
      // closes the buffer stream.
      if (bbIn.available() == 0)
        return null;
      objIn = new SharedSessionChunkInputStream(bbIn, callback);
      // The adaptor must be installed before readObject, because class resolution during reading
      // may route back through it.
      callback.setBackDelegationCallback(new BackDelegationCallbackAdaptor(objIn));
      return objIn.readObject();
    }
    finally {
      if (objIn != null)
        objIn.close();
      else if (bbIn != null)
        bbIn.close();
    }
  }

  /**
   * Reserves the chunk for the current thread and returns a view of each of its buffers; fails if
   * the chunk already has a live accessor.
   */
  static ByteBuffer[] getChunkBuffers(final int sessionHandle, final int chunkId)
  throws SharedDataAccessExceptionImpl {
    SharedPoolImpl.lockHandle(sessionHandle);
    try {
      final long rawSession =
        SharedPoolImpl.getItem(sessionHandle, 3);
      final long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
      final long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
      if (rawChunk == 0)
        throw new SharedDataAccessExceptionImpl("no chunk with id " + chunkId);
      // The global thread id carries the VM id, VM unique id and thread id that the extract calls
      // decode for error messages.
      final long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
      final long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
      if (accessor != 0) {
        throw new SharedDataAccessExceptionImpl(
          "chunk reserved by VM ID " + rawKlass.extractVmId(accessor) + ", VM unique ID " +
          rawKlass.extractVmUid(accessor) + ", thread ID " + rawKlass.extractThreadId(accessor));
      }
      // The reservation stays set after return; releaseChunkBuffers must be called to clear it.
      rawChunkKlass.setAccessor(rawChunk, gtid);
      return asByteBuffers(rawChunkKlass.getBuffers(rawChunk), rawChunkKlass.getNumBuffers(rawChunk));
    }
    finally {
      SharedPoolImpl.unlockHandle(sessionHandle);
    }
  }

  /**
   * Appends a new buffer of size bytes to the chunk. The first call by a thread finds no accessor,
   * reserves the chunk and frees all existing buffers, setting the chunk size to zero and
   * subtracting the old size from the session total, so a new write replaces earlier content;
   * later calls by the same thread only append.
   */
  static ByteBuffer newChunkBuffer(final int sessionHandle, final int chunkId, final int size)
  throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl {
    SharedPoolImpl.lockHandle(sessionHandle);
    try {
      final long rawSession =
        SharedPoolImpl.getItem(sessionHandle, 3);
      final long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
      final long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
      if (rawChunk == 0)
        throw new SharedDataAccessExceptionImpl("no chunk with id " + chunkId);
      int numBuffers = rawChunkKlass.getNumBuffers(rawChunk);
      long rawBuffers = rawChunkKlass.getBuffers(rawChunk);
      final long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
      final long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
      if (accessor == 0) {
        rawChunkKlass.setAccessor(rawChunk, gtid);
        // free all buffers
        for (int i = 0; i < numBuffers; i++) {
          rawByteArrayKlass.destroy(rawAddressArrayKlass.get(rawBuffers, i));
          rawAddressArrayKlass.set(rawBuffers, i, 0);
        }
        numBuffers = 0;
        rawChunkKlass.setNumBuffers(rawChunk, numBuffers);
        final long oldSize = rawChunkKlass.getSize(rawChunk);
        rawSessionKlass.setTotalSize(rawSession,
                                     rawSessionKlass.getTotalSize(rawSession) - oldSize);
        rawChunkKlass.setSize(rawChunk, 0);
      }
      else if (accessor != gtid) {
        throw new SharedDataAccessExceptionImpl(
          "chunk reserved by VM ID " + rawKlass.extractVmId(accessor) + ", VM unique ID " +
          rawKlass.extractVmUid(accessor) + ", thread ID " + rawKlass.extractThreadId(accessor));
      }
      final int length = rawAddressArrayKlass.length(rawBuffers);
      // Doubles the address array when the next slot would reach its length, keeping a spare slot:
      // with length 4 and 3 buffers, 3 + 1 >= 4, so it grows to 8 before the fourth buffer is
      // stored at index 3.
      if (numBuffers + 1 >= length) {
        rawBuffers = rawAddressArrayKlass.resize(rawBuffers, length * 2);
        rawChunkKlass.setBuffers(rawChunk, rawBuffers);
      }
      // get the new buffer
      final long rawBuffer = rawByteArrayKlass.create(size);
      rawAddressArrayKlass.set(rawBuffers, numBuffers, rawBuffer);
      rawChunkKlass.setNumBuffers(rawChunk, numBuffers + 1);
      // Both sizes grow by the full allocated size; releaseChunkBuffers later trims the unused
      // tail of the last buffer.
      rawChunkKlass.setSize(rawChunk, rawChunkKlass.getSize(rawChunk) + size);
      rawSessionKlass.setTotalSize(rawSession,
                                   rawSessionKlass.getTotalSize(rawSession) + size);
      return asByteBuffer(rawBuffer);
    }
    finally {
      SharedPoolImpl.unlockHandle(sessionHandle);
    }
  }

  /**
   * Ends a reservation; returns silently when the chunk is not reserved and throws when another
   * thread holds it.
   */
  static void releaseChunkBuffers(final int sessionHandle, final int chunkId,
                                  final ByteBuffer curBuf)
  throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl {
    SharedPoolImpl.lockHandle(sessionHandle);
    try {
      final long rawSession =
        SharedPoolImpl.getItem(sessionHandle, 3);
      final long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
      final long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
      if (rawChunk == 0)
        throw new SharedDataAccessExceptionImpl("no chunk with id " + chunkId);
      final long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
      final long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
      if (accessor == 0) {
        return;
      }
      if (accessor != gtid) {
        throw new IllegalStateException(
          "chunk not reserved by this thread but by VM ID " + rawKlass.extractVmId(accessor) +
            ", VM unique ID " + rawKlass.extractVmUid(accessor) + ", thread ID " + rawKlass.extractThreadId(accessor));
      }
      // curBuf is the last buffer written and its position is the number of bytes actually used,
      // so the last raw buffer shrinks to that length and both sizes change by the difference: a
      // 1024-byte buffer at position 300 lowers them by 724.
      if (curBuf != null) {
        // compactify
        final long rawBuffers = rawChunkKlass.getBuffers(rawChunk);
        final int numBuffers = rawChunkKlass.getNumBuffers(rawChunk);
        long rawBuffer = rawAddressArrayKlass.get(rawBuffers, numBuffers - 1);
        final int oldLength = rawByteArrayKlass.length(rawBuffer);
        final int newLength = curBuf.position();
        rawBuffer = rawByteArrayKlass.resize(rawBuffer, newLength);
        rawAddressArrayKlass.set(rawBuffers, numBuffers - 1, rawBuffer);
        rawChunkKlass.setSize(rawChunk, rawChunkKlass.getSize(rawChunk) + newLength - oldLength);
        rawSessionKlass.setTotalSize(rawSession,
                                     rawSessionKlass.getTotalSize(rawSession) + newLength - oldLength);
      }
      // The accessor is cleared only after compaction, so the chunk becomes free only once its
      // sizes are consistent.
      rawChunkKlass.setAccessor(rawChunk, 0);
    }
    finally {
      SharedPoolImpl.unlockHandle(sessionHandle);
    }
  }

  /**
   * A reservation by a different thread whose global id is no longer valid is cleared in the raw
   * chunk and reported as 0, so a vanished thread does not block the chunk; the caller's own id is
   * never tested.
   */
  private static long getAccessorCheckingLiveness(final long rawChunk, final long gtid) {
    long accessor = rawChunkKlass.getAccessor(rawChunk);
    if (accessor != 0 && accessor != gtid && !rawKlass.isValidGlobalThreadId(accessor)) {
      rawChunkKlass.setAccessor(rawChunk, 0);
      accessor = 0;
    }
    return accessor;
  }

  private static ByteBuffer[] asByteBuffers(final long rawBuffers, final int numBuffers) {
    final ByteBuffer buffers[] = new ByteBuffer[numBuffers];
    for (int i = 0; i < numBuffers; i++)
      buffers[i] = asByteBuffer(rawAddressArrayKlass.get(rawBuffers, i));
    return buffers;
  }

  /**
   * Wraps the raw array's storage, from element 0 over the array's length, as a direct ByteBuffer.
   */
  private static ByteBuffer asByteBuffer(final long rawBuffer) {
    return rawKlass.createDirectByteBuffer(rawByteArrayKlass.getAddr(rawBuffer, 0),
                                           rawByteArrayKlass.length(rawBuffer));
  }
}
