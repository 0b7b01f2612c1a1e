/*
 * Response subtype that exposes a ThreadDumpConfiguration through its one getter.
 */
package com.sap.jvm.profiling.thread.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

public interface EnableThreadDumpsResponse extends Response {

	ThreadDumpConfiguration getConfiguration();

}
