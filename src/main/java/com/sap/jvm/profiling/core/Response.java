package com.sap.jvm.profiling.core;

/**
 * A response is a packet that is send when the agent processed a request.
 */
public interface Response extends ProfilingPacket
{
  /**
   * The unique id of the associated request.
   *
   * @return The id
   */
  public long getId();

  /**
   * Gets the time when the request was processed.
   *
   * @return The time of the request
   */
  public long getTime();

  /**
   * Gets if the request was processed successful false means an error occured.
   *
   * @return true if profiling was successful
   */
  public boolean isSuccess();

  /**
   * The error message describes what went wrong during request.
   *
   * @return The error message
   */
  public String getErrorMessage();
}
