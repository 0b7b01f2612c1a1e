package com.sap.jvm.session;

/**
 * This interface allows customizing object serialization to shared session chunks 
 */
public interface SerializationCallbackInterface {
  /**
   * Return annotation data for a class
   * @param cl the class to be annotated
   * @return the annotation or <code>null</code>
   */
  Object annotateClass(Class<?> cl);

  /**
   * Return annotation data for a proxy class
   * @param cl the proxy class to be annotated
   * @return the annotation or <code>null</code>
   */
  Object annotateProxyClass(Class<?> cl);

  /**
   * Return a substitute object for an object to be serialized
   * @param obj the object to be replaced
   * @return the substitute object or <code>null</code>
   */
  Object replaceObject(Object obj);
}
