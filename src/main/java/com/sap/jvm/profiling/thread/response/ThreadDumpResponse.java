/*
 * Response that carries one captured ThreadDump, read through getThreadDump.
 */
package com.sap.jvm.profiling.thread.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.thread.ThreadDump;

public interface ThreadDumpResponse extends Response {
    ThreadDump getThreadDump();
}
