/*
 * Callback for each dump event, the last-event packet and the enable response; the argument's
 * static type picks the overload.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;

public interface ThreadDumpEventHandler {

	void handle(ThreadDumpsEvent event);

	void handle(ThreadDumpsLastEvent event);

	void handle(EnableThreadDumpsResponse response);

}
