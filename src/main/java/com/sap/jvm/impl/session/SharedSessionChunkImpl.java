/*
 * Stores one serialized object per chunk of a shared-memory session and reads it back, and manages
 * the raw byte buffers that hold each chunk's bytes. setContent and getContent wrap byte-buffer
 * streams in the chunk object streams. The buffer helpers lock the session handle, find the chunk
 * through the session's chunk array, and use the chunk's accessor field as a per-thread
 * reservation. newChunkBuffer or getChunkBuffers takes that reservation, and it is held until
 * releaseChunkBuffers clears it. Chunk sizes and the session's total size are adjusted together on
 * every allocation, discard and trim.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.Raw;
import com.sap.jvm.impl.session.raw.RawAddressArray;
import com.sap.jvm.impl.session.raw.RawByteArray;
import com.sap.jvm.impl.session.raw.RawChunk;
import com.sap.jvm.impl.session.raw.RawSession;
import com.sap.jvm.session.DeserializationCallbackInterface;
import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SerializationCallbackInterface;
import com.sap.jvm.session.SharedDataAccessException;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;

/**
 * Holds only static methods; the raw klass handles below are fetched once and shared by every
 * call.
 */
public class SharedSessionChunkImpl {

    private static final RawSession rawSessionKlass = RawSession.klass();
    private static final RawChunk rawChunkKlass = RawChunk.klass();
    private static final RawByteArray rawByteArrayKlass = RawByteArray.klass();
    private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();
    private static final Raw rawKlass = Raw.klass();

    private SharedSessionChunkImpl() {
        throw new InternalError("don't instantiate");
    }
    
    public static String getChunkName(int sessionHandle, int chunkId) throws SharedDataAccessException {
        return SharedSessionStoreImpl.lookupChunkName(chunkId);
    }

    public static long getChunkSize(int sessionHandle, int chunkId) throws SharedDataAccessException {
        // The session handle's lock is held for the whole chunk lookup, and the finally block
        // releases it on every path, including the exception for a missing chunk.
        SharedPoolImpl.lockHandle(sessionHandle);
        try {
            // item type 3: session
            long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
            long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
            long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
            
            // A zero entry in the chunk array means no chunk exists for that ID.
            if (rawChunk == 0) {
                throw new SharedDataAccessException("no chunk with id " + chunkId);
            }
            
            return rawChunkKlass.getSize(rawChunk);
        } finally {
            SharedPoolImpl.unlockHandle(sessionHandle);
        }
    }

    public static void setContent(int sessionHandle, int chunkId, Object content, 
            SerializationCallbackInterface callback) throws SharedDataAccessException,
            OutOfSharedMemoryException, IOException {

        // Both streams start as null so the finally block can tell which ones were built. Closing
        // an ObjectOutputStream also closes the stream beneath it, so one close is enough. If the
        // object stream's constructor failed, the byte-buffer stream is closed on its own.
        SharedByteBufferOutputStream bbOut = null;
        SharedSessionChunkOutputStream objOut = null;
        
        try {
            bbOut = new SharedByteBufferOutputStream(sessionHandle, chunkId);
            objOut = new SharedSessionChunkOutputStream(bbOut, callback);
            // The whole object graph is written through the chunk output stream's callback hooks
            // for replacement and class annotation.
            objOut.writeObject(content);
            
        } finally {
            if (objOut != null) {
                objOut.close();
            } else if (bbOut != null) {
                bbOut.close();
            }
        }
    }
    
    /**
     * Handed to the caller's callback so it can fall back on ObjectInputStream's default class and
     * proxy-class resolution. Only those two methods are meant to be reached; the other two throw
     * InternalError.
     */
    private static class BackDelegationCallbackAdaptor 
            implements DeserializationCallbackInterface {

        private final SharedSessionChunkInputStream inputStream;
        
        BackDelegationCallbackAdaptor(SharedSessionChunkInputStream inputStream) {
            this.inputStream = inputStream;
        }
        
        public Class<?> resolveClass(ObjectStreamClass desc, Object annotation)
                throws ClassNotFoundException, IOException {
            // Goes to the default resolution rather than the overridden resolveClass, which would
            // read another annotation from the stream and call the callback again.
            return inputStream.delegateResolveClass(desc);
        }

        public Object resolveObject(Object obj) {
            throw new InternalError("should not be called");
        }

        public Class<?> resolveProxyClass(String[] interfaces, Object annotation)
                throws ClassNotFoundException, IOException {
            return inputStream.delegateResolveProxyClass(interfaces);
        }

        public void setBackDelegationCallback(
                DeserializationCallbackInterface backDelegationCallback) {
            throw new InternalError("should not be called");
        }
    }
    
    public static Object getContent(int sessionHandle, int chunkId, 
            DeserializationCallbackInterface callback) throws SharedDataAccessException,
            IOException, ClassNotFoundException {
        
        SharedByteBufferInputStream bbIn = null;
        SharedSessionChunkInputStream objIn = null;
        
        try {
            bbIn = new SharedByteBufferInputStream(sessionHandle, chunkId);
            // Checked before the object stream exists, because ObjectInputStream's constructor
            // reads the stream header and would fail on a chunk with no bytes. An empty chunk
            // yields null.
            if (bbIn.available() == 0) {
                // empty content
                return null;
            }
            objIn = new SharedSessionChunkInputStream(bbIn, callback);
            // Set before readObject, because class resolution during the read may already call
            // back into the adaptor.
            callback.setBackDelegationCallback(new BackDelegationCallbackAdaptor(objIn));
            return objIn.readObject();
            
        } finally {
            if (objIn != null) {
                objIn.close();
            } else if (bbIn != null) {
                bbIn.close();
            }
        }
    }

    /**
     * Reserves the chunk for the calling thread and returns one direct ByteBuffer per stored raw
     * buffer, in storage order. Any live reservation makes it throw, including one the calling
     * thread already holds. The reservation stays until releaseChunkBuffers.
     */
    static ByteBuffer[] getChunkBuffers(int sessionHandle, int chunkId) 
            throws SharedDataAccessException {
        
        SharedPoolImpl.lockHandle(sessionHandle);
        try {
            long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
            long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
            long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
            
            if (rawChunk == 0) {
                throw new SharedDataAccessException("no chunk with id " + chunkId);
            }
            
            // The global thread ID is what is stored as the accessor; extractVmId, extractVmUid
            // and extractThreadId split it back up for the error text.
            long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
            
            long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
            
            if (accessor != 0) {
                throw new SharedDataAccessException("chunk reserved by VM ID " 
                        + rawKlass.extractVmId(accessor) + ", VM unique ID "
                        + rawKlass.extractVmUid(accessor) + ", thread ID "
                        + rawKlass.extractThreadId(accessor));
            }
            
            rawChunkKlass.setAccessor(rawChunk, gtid);
            
            return asByteBuffers(rawChunkKlass.getBuffers(rawChunk), 
                                 rawChunkKlass.getNumBuffers(rawChunk));
            
        } finally {
            SharedPoolImpl.unlockHandle(sessionHandle);
        }      
    }

    /**
     * Appends a new raw buffer of size bytes to the chunk and returns it as a direct ByteBuffer.
     * When no accessor is set, the call reserves the chunk and discards its old content. Later
     * calls by the same thread only append. A reservation held by another live thread makes it
     * throw.
     */
    static ByteBuffer newChunkBuffer(int sessionHandle, int chunkId, int size) 
            throws SharedDataAccessException, OutOfSharedMemoryException {
        
        SharedPoolImpl.lockHandle(sessionHandle);
        try {
            long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
            long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
            long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);

            if (rawChunk == 0) {
                throw new SharedDataAccessException("no chunk with id " + chunkId);
            }
            
            int  numBuffers = rawChunkKlass.getNumBuffers(rawChunk);
            long rawBuffers = rawChunkKlass.getBuffers(rawChunk);
            
            long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
            
            long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
            
            if (accessor == 0) {
                
                rawChunkKlass.setAccessor(rawChunk, gtid);
                
                // clear old buffers
                for (int i = 0; i < numBuffers; i++) {
                    // Each old raw byte array is destroyed and its slot zeroed, so the address
                    // array keeps no stale addresses.
                    rawByteArrayKlass.destroy(rawAddressArrayKlass.get(rawBuffers, i));
                    rawAddressArrayKlass.set(rawBuffers, i, 0);
                }
                numBuffers = 0;
                rawChunkKlass.setNumBuffers(rawChunk, numBuffers);
                
                // Example: a session total of 5000 with this chunk at 1200 drops to 3800, and the
                // chunk size drops to 0, before the new buffer is counted.
                long oldSize = rawChunkKlass.getSize(rawChunk);
                rawSessionKlass.setTotalSize(rawSession, 
                        rawSessionKlass.getTotalSize(rawSession) - oldSize);
                rawChunkKlass.setSize(rawChunk, 0);
                
            } else if (accessor != gtid) {
                throw new SharedDataAccessException("chunk reserved by VM ID " 
                        + rawKlass.extractVmId(accessor) + ", VM unique ID "
                        + rawKlass.extractVmUid(accessor) + ", thread ID "
                        + rawKlass.extractThreadId(accessor));
            }
            
            int length = rawAddressArrayKlass.length(rawBuffers);
            
            // The address array doubles when the next slot would reach its length. Example: length
            // 4 with 3 buffers in use gives 4 >= 4, so the array becomes 8 long. The resized
            // address is stored back into the chunk.
            if (numBuffers + 1 >= length) {
                rawBuffers = rawAddressArrayKlass.resize(rawBuffers, length * 2);
                rawChunkKlass.setBuffers(rawChunk, rawBuffers);
            }
            
            // Allocation comes after the reservation and the discard. If it throws
            // OutOfSharedMemoryException, the chunk keeps the reservation and the old content is
            // already gone.
            long rawBuffer = rawByteArrayKlass.create(size);
            
            rawAddressArrayKlass.set(rawBuffers, numBuffers, rawBuffer);
            rawChunkKlass.setNumBuffers(rawChunk, numBuffers + 1);
            // The full allocated size is counted here; releaseChunkBuffers later trims the last
            // buffer to the bytes actually written.
            rawChunkKlass.setSize(rawChunk, rawChunkKlass.getSize(rawChunk) + size);
            rawSessionKlass.setTotalSize(rawSession, 
                    rawSessionKlass.getTotalSize(rawSession) + size);
            
            return asByteBuffer(rawBuffer);
        
        } finally {
            SharedPoolImpl.unlockHandle(sessionHandle);
        }
    }

    /**
     * Ends a reservation. When curBuf is given, it is taken as the view of the last buffer, and
     * that buffer is shrunk to curBuf's position, the number of bytes written into it.
     */
    static void releaseChunkBuffers(int sessionHandle, int chunkId, ByteBuffer curBuf) 
            throws SharedDataAccessException, OutOfSharedMemoryException {
        
        SharedPoolImpl.lockHandle(sessionHandle);
        try {
            long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
            long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
            long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);

            if (rawChunk == 0) {
                throw new SharedDataAccessException("no chunk with id " + chunkId);
            }
            
            long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
            
            long accessor = getAccessorCheckingLiveness(rawChunk, gtid);
            
            if (accessor == 0) {
                // chunk has been released meanwhile
                return;
            } else if (accessor != gtid) {
                // A reservation held by another thread is a caller error here, so this throws
                // IllegalStateException rather than the access exception used elsewhere.
                throw new IllegalStateException("chunk not reserved by this thread but by VM ID " 
                        + rawKlass.extractVmId(accessor) + ", VM unique ID "
                        + rawKlass.extractVmUid(accessor) + ", thread ID "
                        + rawKlass.extractThreadId(accessor));
            }
            
            if (curBuf != null) {
                
                long rawBuffers = rawChunkKlass.getBuffers(rawChunk);
                int  numBuffers = rawChunkKlass.getNumBuffers(rawChunk);
                // The last stored slot holds the buffer most recently appended by newChunkBuffer.
                // This needs at least one buffer.
                long rawBuffer  = rawAddressArrayKlass.get(rawBuffers, numBuffers - 1);
                
                int oldLength = rawByteArrayKlass.length(rawBuffer);
                int newLength = curBuf.position();
                
                // Example: a buffer allocated with 1024 bytes and a position of 300 is resized to
                // 300, and both the chunk size and the session total fall by 724.
                rawBuffer = rawByteArrayKlass.resize(rawBuffer, newLength);
            
                // keep address value in buffer list up to date
                rawAddressArrayKlass.set(rawBuffers, numBuffers - 1, rawBuffer);
                
                rawChunkKlass.setSize(rawChunk, rawChunkKlass.getSize(rawChunk) 
                        + newLength - oldLength);
                rawSessionKlass.setTotalSize(rawSession, 
                        rawSessionKlass.getTotalSize(rawSession) + newLength - oldLength);
            }
            
            // Clearing the accessor last lets newChunkBuffer or getChunkBuffers reserve the chunk
            // again.
            rawChunkKlass.setAccessor(rawChunk, 0);
            
        } finally {
            SharedPoolImpl.unlockHandle(sessionHandle);
        }
    }
    
    /**
     * Returns the chunk's accessor. First, it clears a reservation held by another global thread
     * ID that isValidGlobalThreadId rejects, so a thread that is no longer valid cannot keep the
     * chunk blocked. The caller's own ID is never cleared. Every caller holds the session lock
     * around this read and write.
     */
    private static long getAccessorCheckingLiveness(long rawChunk, long gtid) {
        
        long accessor = rawChunkKlass.getAccessor(rawChunk);
        
        if (accessor != 0 && accessor != gtid && !rawKlass.isValidGlobalThreadId(accessor)) {
            // don't leave a dangling thread ID in the chunk 
            rawChunkKlass.setAccessor(rawChunk, 0);
            accessor = 0;
        }
        
        return accessor;
    }

    private static ByteBuffer[] asByteBuffers(long rawBuffers, int numBuffers) {
        
        // With zero buffers the result is an empty array.
        ByteBuffer[] buffers = new ByteBuffer[numBuffers];
        
        for (int i = 0; i < numBuffers; i++) {
            buffers[i] = asByteBuffer(rawAddressArrayKlass.get(rawBuffers, i));
        }
        
        return buffers;
    }
    
    /**
     * Builds the buffer from the address of element 0 and the length of the raw array.
     */
    private static ByteBuffer asByteBuffer(long rawBuffer) {
        return rawKlass.createDirectByteBuffer(
                rawByteArrayKlass.getAddr(rawBuffer, 0), rawByteArrayKlass.length(rawBuffer));
    }
}
