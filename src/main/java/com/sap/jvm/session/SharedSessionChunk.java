package com.sap.jvm.session;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectStreamClass;

/**
 * A handle for a shared session chunk. A shared session chunk represents a sub-part of allocated shared session memory.
 */
public class SharedSessionChunk {
  private final SharedSession session;
  private String name;
  private final int id;
  
  /**
   * Shared defaults used whenever a caller passes a null callback.
   */
  private static SerializationCallback defaultSerializationCallback = new SerializationCallback();
  private static DeserializationCallback defaultDeserializationCallback = new DeserializationCallback();

  /**
   * Used for chunks found by id only; the name is loaded lazily on the first getName call.
   */
  SharedSessionChunk(SharedSession session, int id) {
    this.session = session;
    this.id = id;
  }
  
  SharedSessionChunk(SharedSession session, String name, int id) {
    this.session = session;
    this.name = name;
    this.id = id;
  }
  
  /**
   * @return session
   */
  public SharedSession getSession() {
    return session;
  }

  /**
   * get chunk name
   * @return chunk name
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public String getName() throws SharedDataAccessException {
    // Fetched from the store on first use and cached. A failed lookup leaves it null, so the next
    // call tries again.
    if (name == null) {
      name = SharedSessionStore.impl.getChunkName(session.getHandle(), this.id);
    }
    return name;
  }

  /**
   * set the chunk content
   * @param content the content to be set
   * @param callback the serialization callback to be used
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   * @throws OutOfSharedMemoryException if no more shared memory is available
   * @throws IOException if an I/O error occurs
   */
  public void setContent(Object content, SerializationCallback callback)
      throws SharedDataAccessException, OutOfSharedMemoryException, IOException {
    // The default callback adds no annotations and serializes objects unchanged.
    SerializationCallback callbackNonNull = callback == null ? defaultSerializationCallback : callback;
    // This instance is passed along so that callbacks can tell which chunk the content belongs to.
    SharedSessionStore.impl.setChunkContent(session.getHandle(), this.id, content, callbackNonNull, this);
  }

  /**
   * @param callback the deserialization callback to be used
   * @return the deserialized content
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   * @throws IOException if an I/O error occurs
   * @throws ClassNotFoundException if the content could not be deserialized due to missing class information
   */
  public synchronized Object getContent(DeserializationCallback callback)
      throws SharedDataAccessException, IOException, ClassNotFoundException {
    DeserializationCallback callbackNonNull = callback == null ? defaultDeserializationCallback : callback;
    // The default callback delegates class resolution back to this instance, so a back delegation
    // callback must be set first.
    return SharedSessionStore.impl.getChunkContent(session.getHandle(), this.id, callbackNonNull, this);
  }

  /**
   * Return total size of the chunk content in shared memory
   * @return total size
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public long getSize() throws SharedDataAccessException {
    return SharedSessionStore.impl.getChunkSize(session.getHandle(), this.id);
  }

  /**
   * destroys the corresponding session chunk
   */
  public void destroy() {
    SharedSessionStore.impl.destroyChunk(session.getHandle(), this.id);
  }
  
  //
  // It need to be possible to setup deserialization back delegation callback,
  // since deserialization and deserialization callback need to be against the
  // raw shared session chunk instance.
  // =====================================================================
  private DeserializationCallbackInterface backDelegationCallback;
  
  /**
   * This method sets possible deserialization back delegation callback
   * @param callback back delegation callback to use, passing <code>null</code> indicates that no back delegation is necessary
   */
  public void setBackDelegationCallback(DeserializationCallbackInterface callback) {
    // Stays in effect until replaced. null turns delegation off, and then delegateResolveClass and
    // delegateResolveProxyClass throw NotActiveException.
    backDelegationCallback = callback;
  }
  
  /**
   * delegate resolve class, for internal use only
   * @param desc the stream class descriptor that was read
   */
  Class<?> delegateResolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException { 
    if (backDelegationCallback == null) {
      throw new NotActiveException("not in a call to readObject");
    }
    
    // The annotation is always passed as null; the one given to DeserializationCallback is not
    // forwarded.
    return backDelegationCallback.resolveClass(desc, null);
  }
  
  /**
   * delegate resolve proxy class, for internal use only
   * @param interfaces the interfaces for which the proxy class should be resolved
   */
  Class<?> delegateResolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
    if (backDelegationCallback == null) {
      throw new NotActiveException("not in a call to readObject");
    }
    return backDelegationCallback.resolveProxyClass(interfaces, null);
  }
}
