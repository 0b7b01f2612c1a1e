/*
 * Specializes BadMethodsInfo for local bad-method entries. Both get methods return an empty,
 * invalid instance. The reader-based constructor reads a JITLOCALBADMETHODS node, creates one
 * LocalBadMethodsEntryInfo per two child values, closes the node, and marks the result valid.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public final class LocalBadMethodsInfo extends BadMethodsInfo {
	public static LocalBadMethodsInfo get() {
		return new LocalBadMethodsInfo();
	}

	public static LocalBadMethodsInfo get(DiagProvider diagProvider) throws IOException {
		return new LocalBadMethodsInfo();
	}

	public LocalBadMethodsEntryInfo[] getEntries() {
		// Both constructors here store a LocalBadMethodsEntryInfo array in entries, which is what
		// lets this cast succeed.
		return (LocalBadMethodsEntryInfo[])(LocalBadMethodsEntryInfo[])this.entries;
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return "Local" + super.toString();
	}

	private LocalBadMethodsInfo() {
		this.entries = new LocalBadMethodsEntryInfo[0];
	}

	private LocalBadMethodsInfo(DiagBufReader reader) throws IOException {
		// Two child values per entry, so 10 values yield 5 entries, each read in sequence from the
		// reader.
		this.entries = new LocalBadMethodsEntryInfo[reader.readNodeStart(RESPONSE_JITLOCALBADMETHODS) / 2];
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i] = new LocalBadMethodsEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_JITLOCALBADMETHODS);
		this.valid = true;
	}

	private boolean valid = false;
	private static final String RESPONSE_JITLOCALBADMETHODS = "JITLOCALBADMETHODS";
}
