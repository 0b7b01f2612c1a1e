/*
 * Specializes BadMethodsInfo for shared bad-method entries, mirroring LocalBadMethodsInfo, and
 * both get methods return an empty, invalid instance. Parsing reads a JITSHAREDBADMETHODS node and
 * builds one SharedBadMethodsEntryInfo per two child values. It then closes the node and marks the
 * result valid.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public final class SharedBadMethodsInfo extends BadMethodsInfo {
	public static SharedBadMethodsInfo get() {
		return new SharedBadMethodsInfo();
	}

	public static SharedBadMethodsInfo get(DiagProvider diagProvider) throws IOException {
		return new SharedBadMethodsInfo();
	}

	public SharedBadMethodsEntryInfo[] getEntries() {
		// Both constructors here store a SharedBadMethodsEntryInfo array in entries, which is what
		// lets this cast succeed.
		return (SharedBadMethodsEntryInfo[])(SharedBadMethodsEntryInfo[])this.entries;
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return "Shared" + super.toString();
	}

	private SharedBadMethodsInfo() {
		this.entries = new SharedBadMethodsEntryInfo[0];
	}

	private SharedBadMethodsInfo(DiagBufReader reader) throws IOException {
		// Integer division drops any remainder, so 7 child values give 3 entries.
		this.entries = new SharedBadMethodsEntryInfo[reader.readNodeStart(RESPONSE_JITSHAREDBADMETHODS) / 2];
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i] = new SharedBadMethodsEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_JITSHAREDBADMETHODS);
		this.valid = true;
	}

	private boolean valid = false;
	private static final String RESPONSE_JITSHAREDBADMETHODS = "JITSHAREDBADMETHODS";
}
