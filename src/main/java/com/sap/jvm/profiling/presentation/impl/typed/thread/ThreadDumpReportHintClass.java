/*
 * Holds a titled group of thread dump hints for a report; the constructor sets both values once,
 * and the getters return them as given.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;

final class ThreadDumpReportHintClass {
	
	private String title;
	private ThreadDumpHint[] hints;

	public ThreadDumpReportHintClass(String title, ThreadDumpHint[] hints) {
		this.title = title;
		this.hints = hints;
	}
	
	public String getTitle() {
		return title;
	}

	public ThreadDumpHint[] getHints() {
		return hints;
	}
}
