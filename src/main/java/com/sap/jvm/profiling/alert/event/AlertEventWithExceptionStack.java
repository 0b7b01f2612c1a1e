package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Base interface for JVM alerts with exception stacks.
 * 
 */
public interface AlertEventWithExceptionStack extends AlertEventBase {
  
  /**
   * Returns index of thread on which the alert was triggered.
   * @return index of thread on which alert was triggered
   */
  public char getThreadIndex();
  
  /**
   * Returns index of call stack trace stored in memory when alert was triggered.
   * @return index of call stack trace when alert was triggered
   */
  public int getThrowStackTraceIndex();
  
  /**
   * Returns class of exception thrown.
   * @return class of exception thrown
   */
  public ClassObject getExceptionClass();
  
  /**
   * Returns message of exception thrown.
   * @return message of exception thrown.
   */
  public UTF8String getExceptionMessage();
  
  /**
   * Returns index inside exception stack trace.
   * @return index inside exception stack trace
   */
  public int getExceptionStackTraceIndex();
  
  /**
   * Returns number of causes of the exception thrown.
   * @return number of causes of exception thrown.
   */
  public int getNrOfCauses();
  
  /**
   * Return class of the specified cause.
   * @return class of the specified cause
   */
  public ClassObject getCauseClass(int index);
  
  /**
   * Return message of the specified cause.
   * @return message of the specified cause
   */
  public UTF8String getCauseMessage(int index);
  
  /**
   * Return index inside exception stack trace of the specified cause.
   * @return index inside exception stack trace of the specified cause
   */
  public int getCauseStackTraceIndex(int index);

}
