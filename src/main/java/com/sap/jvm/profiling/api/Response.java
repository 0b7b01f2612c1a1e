package com.sap.jvm.profiling.api;

/**
 * A response provides the result of an requesting a function of the profiling API
 * like creating or starting a profiling run, or enabling or disabling profiling
 * operations and traces.
 *
 */
public interface Response {
  /**
   * Returns whether the requested action succeeded.
   * @return whether the requested action succeeded.
   */
  public boolean isSuccess();
}
