package com.sap.jvm.session;

/**
 * This class allows customizing object serialization to shared session chunks 
 */
public class SerializationCallback {
  /**
   * Return annotation data for a class
   * @param chunk the chunk to which the object is serialized
   * @param cl the class to be annotated
   * @return the annotation or <code>null</code>
   */
  public Object annotateClass(SharedSessionChunk chunk, Class<?> cl) {
    // null means the class is written without annotation data.
    return null;
  }

  /**
   * Return annotation data for a proxy class
   * @param chunk the chunk to which the object is serialized
   * @param cl the proxy class to be annotated
   * @return the annotation or <code>null</code>
   */
  public Object annotateProxyClass(SharedSessionChunk chunk, Class<?> cl) {
    // null means the proxy class is written without annotation data.
    return null;
  }

  /**
   * Return a substitute object for an object to be serialized
   * @param chunk the chunk to which the object is serialized
   * @param obj the object to be replaced
   * @return the substitute object or <code>null</code>
   */
  public Object replaceObject(SharedSessionChunk chunk, Object obj) {
    // By default every object is serialized as it is, without substitution.
    return obj;
  }
}
