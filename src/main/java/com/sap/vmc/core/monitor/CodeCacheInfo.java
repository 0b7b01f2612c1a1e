/*
 * Holds code cache byte totals and entry details that subclasses fill in through the protected
 * fields. It renders them as one summary line plus one indented line per entry.
 */
package com.sap.vmc.core.monitor;

import java.io.PrintStream;

@Deprecated
public abstract class CodeCacheInfo {
	public int getTotalBytes() {
		return totalBytes;
	}

	public int getUsedBytes() {
		return usedBytes;
	}

	public String toString() {
		// Integer percentage rounded down, so 300 used of 1000 bytes gives 30. A zero total
		// reports 100 instead of dividing by zero.
		int percentUsed = totalBytes == 0 ? 100 : (100 * usedBytes) / totalBytes;
		return "CodeCacheInfo[totalBytes=" + totalBytes
			+ ", usedBytes=" + usedBytes + " (" + percentUsed + "% used)"
			+ ", entries=" + entries.length
			+ "]";
	}

	public void dumpTo(PrintStream p) {
		p.println(this);
		for (int i = 0; i < entries.length; i++) {
			p.println("  " + entries[i]);
		}
	}

	protected int		 totalBytes;
	protected int		 usedBytes;
	protected CodeCacheEntryInfo[] entries;
}
