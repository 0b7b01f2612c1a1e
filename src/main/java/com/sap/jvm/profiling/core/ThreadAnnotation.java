package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * The thread property represents a class that holds annotation information of a thread
 */
public interface ThreadAnnotation
{
  /**
   * The key of this property
   *
   * @return The key
   */
  public UTF8String getKey();

  /**
   * The description of this property
   *
   * @return The description
   */
  public UTF8String getDescription();

  /**
   * The value of this property
   *
   * @return The value
   */
  public UTF8String getValue();
  
  /** The annotation key of the user */
  String USER_KEY = "user";
  
  /** The annotation key of the session */
  String SESSION_KEY = "session";
  
  /** The annotation key of the request */
  String REQUEST_KEY = "request";
  
  /** The annotation key of the application */
  String APPLICATION_KEY = "application";
  
  /** The threads application flags */
  String IS_APPLICATION_THREAD_KEY = "isapplicationthread";
  
  /** The threads tenant */
  String TENANT_KEY = "tenant";

  /** The array index of the slots starting at zero */
  int USER_SLOT = 0;
  /**
   * SESSION_SLOT through TENANT_SLOT continue the key order above, one slot per predefined key;
   * TENANT_SLOT 5 is the last, so NUMBER_OF_PREDEFINED_KEYS is 6, and keys, slots and count must
   * change together.
   */
  int SESSION_SLOT = 1;
  int REQUEST_SLOT = 2;
  int APPLICATION_SLOT = 3;
  int IS_APPLICATION_SLOT = 4;
  int TENANT_SLOT = 5;
  
  /**
   * The annotation keys must begin with the following list so that the indices are matching with slots.
   */
  int NUMBER_OF_PREDEFINED_KEYS = 6;  
}
