package com.sap.jvm.session;

/**
 * Defines a logical session store based on shared memory.
 * 
 */
public class SharedPool {
  
  /**
   * Value indicating an invalid shared pool handle 
   */
  public final static int INVALID_HANDLE = -1;
}
