package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;

/**
 * a class and stack iterator where class and stack are defined by their
 * indices.
 */
public interface ClassAndStackIterator {
  /**
   * @return progress made so far
   */
  public long getProgress();

  /**
   * @return overall progress possible
   * @see #next()
   */
  public long getMaxProgress();

  /**
   * @return true if another entry was found, false otherwise
   */
  boolean next();

  /** @return class of the current entry */
  ClassObject getClassObject();

  /** @return class index of the current entry */
  int getClassIndex();

  /** @return stack index of the current entry */
  int getStackIndex();

  /**
   * @see com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects#getObjects()
   */
  long getObjects();

  /**
   * @see com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects#getBytes()
   */
  long getBytes();

}
