package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.memory.response.HprofDumpResponse;

/**
 * This callback handler allows to listen on the heap dump events.
 * <p>
 * Each handle method is an individual event notification, so that only handling
 * the packets is required that are of interest.
 * </p>
 *
 */
public interface HprofDumpEventHandler {

  /**
   * This method is called with the response to a dump request.
   *
   * @param dump the event describing the result of the dump request
   */
  public void handle(HprofDumpResponse dump);

  /**
   * This method is called at the start of a dump.
   *
   * @param dump the event describing the start
   */
  public void handle(HprofDumpStart dump);

  /**
   * This method is called at the end of a dump.
   *
   * @param dump the event describing the end
   */
  public void handle(HprofDumpEnd dump);

  /**
   * This method is called when a portion of the dump has been written.
   *
   * @param dump the event describing the write operation into the file
   */
  public void handle(HprofDumpWrite dump);

  /**
   * This method is called to mark a seek into the resulting dump file.
   *
   * @param dump the event describing the seek
   */
  public void handle(HprofDumpSeek dump);

  /**
   * This method is called when a portion of add-on data has been written.
   *
   * @param dump the event describing the add-on write operation
   */
  public void handle(HprofDumpWriteAddon dump);

}
