/*
 * Callback that takes a ThreadDumpResponse, from which the dump is read.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.thread.response.ThreadDumpResponse;

public interface ThreadDumpEventHandler {
    void handle(ThreadDumpResponse response);
}
