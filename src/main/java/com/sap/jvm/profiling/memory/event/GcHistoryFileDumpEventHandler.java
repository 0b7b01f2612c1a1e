package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.memory.response.GcHistoryFileDumpResponse;

/**
 * Interface for handling of gchistory file dump events.
 */
public interface GcHistoryFileDumpEventHandler {

	/**
	 * Handles a GcHistoryFileDumpEvent.
	 */
	void handle(GcHistoryFileDumpEvent event);
	
	/**
	 * Handles a GcHistoryFileDumpResponse.
	 */
	void handle(GcHistoryFileDumpResponse response);
}
