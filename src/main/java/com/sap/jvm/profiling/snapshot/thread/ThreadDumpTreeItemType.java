/*
 * Lists the kinds of entries in a thread dump tree. Each kind pairs a fixed integer code with a
 * description that is translated through I18n when the enum is initialized, and
 * getThreadDumpTreeItemType turns a stored code back into its constant.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.i18n.I18n;

public enum ThreadDumpTreeItemType {

	/**
	 * The codes run from 0 to 8 in declaration order and so match each constant's ordinal, which
	 * lets the lookup below find a code by index.
	 */
	UNKNOWN(0, I18n._t(I18n.TextType.XMSG, "Unknown")),
	THREAD_ROOT_DESCRIPTION(1, I18n._t(I18n.TextType.XMSG, "Entry for the description of a thread")),
	THREAD_SUB_DESCRIPTION(2, I18n._t(I18n.TextType.XMSG, "Entry for the description of a thread")),
	THREAD_STACKFRAME(3, I18n._t(I18n.TextType.XMSG, "Entry for a stack frame element of a thread")),
	THREAD_WAITING(4, I18n._t(I18n.TextType.XMSG, "Entry for an object the thread is waiting for")),
	THREAD_BLOCKED(5, I18n._t(I18n.TextType.XMSG, "Entry for an object the thread is trying to get the lock")),
	THREAD_LOCKED(6, I18n._t(I18n.TextType.XMSG, "Entry for an object the thread has locked")),
	THREAD_BLOCKEDLIST(7, I18n._t(I18n.TextType.XMSG, "Entry for an object listing all locks blocking other threads")),
	THREAD_SOCKETINFO(8, I18n._t(I18n.TextType.XMSG, "Entry for additional socket information"));

	private final String description;
	private final int value;

	private ThreadDumpTreeItemType(final int value, final String description) {
		this.value = value;
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * First tries the code as an array index and keeps that hit only if the constant there really
	 * has the code. Otherwise it scans every constant, and it throws IllegalArgumentException when
	 * none matches, as for 9 or -1.
	 */
	public static ThreadDumpTreeItemType getThreadDumpTreeItemType(int value) {
		ThreadDumpTreeItemType[] itemTypes = ThreadDumpTreeItemType.values();
		if (value >= 0 && value < itemTypes.length && itemTypes[value].getValue() == value) {
			return itemTypes[value];
		}
		for (int i = 0; i < itemTypes.length; i++) {
			if (itemTypes[i].getValue() == value) {
				return itemTypes[i];
			}
		}
		throw new IllegalArgumentException("Unknown thread entry type " + value); //$NON-NLS-1$
	}

}
