package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;

/**
 * Interface to get strings which are displayed different regarding to the JVM version.
 *
 *
 */
public interface SessionAwareString {

  /**
   * Returns the text for the given session, so one instance can show different text per session.
   */
  public String getValue(ProfilingSession session);
}
