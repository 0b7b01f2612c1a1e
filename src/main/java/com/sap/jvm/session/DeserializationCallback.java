package com.sap.jvm.session;

import java.io.IOException;
import java.io.ObjectStreamClass;

/**
 * This class allows customizing object deserialization from a shared session chunk
 */
public class DeserializationCallback {

  /**
   * resolve a class during deserialization
   * @param chunk the chunk from which the object is deserialized
   * @param desc the stream class descriptor that was read
   * @param annotation the object that was annotated during serialization or <code>null</code>
   * @return the corresponding class
   * @throws ClassNotFoundException if the class was not found
   * @throws IOException if an I/O error occurs
   */
  public Class<?> resolveClass(SharedSessionChunk chunk, ObjectStreamClass desc, Object annotation) throws ClassNotFoundException,
      IOException {
    // The annotation is ignored. Resolution is handed back to the chunk, which throws
    // NotActiveException when no back delegation callback is set.
    return chunk.delegateResolveClass(desc);
  }

  /**
   * resolve the proxy class for the given interfaces
   * @param chunk the chunk from which the object is deserialized
   * @param interfaces the interfaces for which the proxy class should be resolved
   * @param annotation the object that was annotated during serialization or <code>null</code>
   * @return the corresponding class
   * @throws ClassNotFoundException if the class was not found
   * @throws IOException if an I/O error occurs
   */
  public Class<?> resolveProxyClass(SharedSessionChunk chunk, String[] interfaces, Object annotation)
      throws ClassNotFoundException, IOException {
    // Same as resolveClass: the annotation is ignored, and the call fails with NotActiveException
    // when the chunk has no back delegation callback.
    return chunk.delegateResolveProxyClass(interfaces);
  }

  /**
   * replace a deserialized object with possible substitute
   * @param chunk the chunk from which the object is deserialized
   * @param obj the deserialized object
   * @return the object
   */
  public Object resolveObject(SharedSessionChunk chunk, Object obj) {
    // By default every object is kept as it was read.
    return obj;
  }
}
