/*
 * Callback receiving each TestContentEvent.
 */
package com.sap.jvm.profiling.core.event;

public interface TestContentEventHandler {
	public void handle(TestContentEvent event);
}
