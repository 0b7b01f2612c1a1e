/*
 * Specializes CodeCacheInfo for the local code cache, and both get methods return an empty,
 * invalid instance with zero byte totals. The reader-based constructor opens the JITLOCALCODECACHE
 * node and reads the total and used byte counts. It then reads an ENTRIES node with four child
 * values per LocalCodeCacheEntryInfo. Both nodes are closed innermost first before the result is
 * marked valid.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.core.monitor.CodeCacheInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public final class LocalCodeCacheInfo extends CodeCacheInfo {
	public static LocalCodeCacheInfo get() {
		return new LocalCodeCacheInfo();
	}

	public static LocalCodeCacheInfo get(DiagProvider diagProvider) throws IOException {
		return new LocalCodeCacheInfo();
	}

	public LocalCodeCacheEntryInfo[] getEntries() {
		return (LocalCodeCacheEntryInfo[])(LocalCodeCacheEntryInfo[])this.entries;
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return "Local" + super.toString();
	}

	private LocalCodeCacheInfo() {
		this.entries = new LocalCodeCacheEntryInfo[0];
	}

	private LocalCodeCacheInfo(DiagBufReader reader) throws IOException {
		reader.readNodeStart(RESPONSE_JITLOCALCODECACHE);
		// The stream order must be followed: the two ints come before the ENTRIES node starts,
		// total first and then used.
		this.totalBytes = reader.readInt();
		this.usedBytes = reader.readInt();
		// Four child values per entry, so 8 values give 2 entries.
		this.entries = new LocalCodeCacheEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES) / 4];
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i] = new LocalCodeCacheEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_ENTRIES);
		reader.readNodeEnd(RESPONSE_JITLOCALCODECACHE);
		this.valid = true;
	}

	private boolean valid = false;
	private static final String RESPONSE_JITLOCALCODECACHE = "JITLOCALCODECACHE";
	private static final String RESPONSE_ENTRIES		   = "ENTRIES";
}
