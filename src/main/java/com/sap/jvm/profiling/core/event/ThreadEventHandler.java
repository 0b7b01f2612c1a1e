/*
 * Callbacks for the thread lifecycle packets: start, stop, user change, name change and annotation
 * change. Each call also receives the ThreadManager, so a handler can update thread state as it
 * goes. As with other overloaded handlers, the argument's static type decides which method runs.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.type.ThreadManager;

public interface ThreadEventHandler {
	void handle(ThreadStarted threadStarted, ThreadManager threadManager);
	void handle(ThreadStopped threadStopped, ThreadManager threadManager);
	void handle(ThreadUserChanged threadUserChanged, ThreadManager threadManager);
	void handle(ThreadNameChanged threadNameChanged, ThreadManager threadManager);
	void handle(ThreadAnnotationChanged threadAnnotationChanged, ThreadManager threadManager);
}
