/*
 * Range, handler and type are fixed at construction. The handler end, the variable name and the
 * monitor flag start out unknown and are filled in later through the setters.
 */
package com.sap.jvm.debugging.impl.decompiler;

/**
 * One entry of a method's exception table. The handler at target covers the bytecode range
 * [start, end). A null type marks a handler for any throwable (a finally block). The decompiler
 * records where the handler code ends, the name of the caught exception's variable and whether
 * the handler only releases a monitor.
 */
public class ExceptionTableEntry {

	private final int start;
	private final int end;
	private final int target;
	private final String type;
	/**
	 * -1 means the end has not been set yet; check for it before using the value as a bci.
	 */
	private int targetEnd = -1;
	private String name;
	private boolean synchronizedFinally;

	public ExceptionTableEntry(int start, int end, int target, String type) {
		this.start = start;
		this.end = end;
		this.target = target;
		this.type = type;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}

	/**
	 * The end of the handler code, or -1 while it is not known.
	 */
	public int getTargetEnd() {
		return targetEnd;
	}

	public void setTargetEnd(int targetEnd) {
		this.targetEnd = targetEnd;
	}

	/**
	 * The name of the catch block's exception variable, or null while it is not known.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSynchronizedFinally() {
		return synchronizedFinally;
	}

	/**
	 * A one-way flag: once set, it cannot be cleared.
	 */
	public void setSynchronizedFinally() {
		this.synchronizedFinally = true;
	}
}
