package com.sap.jvm.session;

import java.io.IOException;
import java.io.ObjectStreamClass;

/**
 * This interface allows customizing object deserialization from a shared session chunk,
 * keeping this information in the chunk specific deserialization parameters
 */
public interface DeserializationCallbackInterface {

  /**
   * resolve a class during deserialization
   * @param desc the stream class descriptor that was read
   * @param annotation the object that was annotated during serialization or <code>null</code>
   * @return the corresponding class
   * @throws ClassNotFoundException if the class was not found
   * @throws IOException if an I/O error occurs
   */
  Class<?> resolveClass(ObjectStreamClass desc, Object annotation) throws ClassNotFoundException, IOException;

  /**
   * resolve the proxy class for the given interfaces
   * @param interfaces the interfaces for which the proxy class should be resolved
   * @param annotation the object that was annotated during serialization or <code>null</code>
   * @return the corresponding class
   * @throws ClassNotFoundException if the class was not found
   * @throws IOException if an I/O error occurs
   */
  Class<?> resolveProxyClass(String[] interfaces, Object annotation) throws ClassNotFoundException, IOException;

  /**
   * replace a deserialized object with possible substitute
   * @param obj the deserialized object
   * @return the object
   */
  Object resolveObject(Object obj);
  
  /**
   * This method sets possible back delegation callback 
   * @param callback back delegation callback to use, passing <code>null</code> indicates that no back delegation is necessary
   */
  void setBackDelegationCallback(DeserializationCallbackInterface callback);
}
