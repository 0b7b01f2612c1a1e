package com.sap.jvm.extension.java.base;

/**
 * Class used by VM's native code to wrap additional information
 * about an OutOfMemoryError that is thrown  by the native code, 
 * c++ part of the VM.
 */
public class NativeOutOfMemoryContext {
  /**
   * The size of the allocation request for which the
   * OutOfMemoryError was thrown.
   */
  private long size;

  /**
   * No Java code in this class assigns size; its value comes from the VM.
   */
  public long getSize() {
    return this.size;
  }
}
