package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a call stack of a HANA runtime dump, as the HANA dump analyzer application (not
 * served by any registry) holds it: the frames joined with ';' and the threads showing it. A
 * stack with an exception id (not -1) is the stack of an exception.
 */
public class HanaStack {

	private final String stack;
	private final long exceptionId;
	private final List<HanaThread> threads = new ArrayList<HanaThread>();

	public HanaStack(String stack, long exceptionId) {
		this.stack = stack;
		this.exceptionId = exceptionId;
	}

	public String getStack() {
		return stack;
	}

	public long getExceptionId() {
		return exceptionId;
	}

	public boolean isExceptionStack() {
		return exceptionId != -1;
	}

	public List<HanaThread> getThreads() {
		return threads;
	}

	public void addThead(HanaThread thread) {
		threads.add(thread);
	}
}
