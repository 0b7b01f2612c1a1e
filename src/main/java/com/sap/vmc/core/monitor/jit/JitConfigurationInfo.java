/*
 * Holds JIT configuration entries. Both public get methods return an empty, invalid instance whose
 * entries array has length zero. The reader-based constructor parses a JITCONFIGURATION node
 * containing an ENTRIES node, builds one JitConfigurationEntryInfo per four child values, and then
 * marks the result valid.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public final class JitConfigurationInfo {
	public JitConfigurationEntryInfo[] getEntries() {
		return entries;
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return "JitConfigurationInfo[entries=" + entries.length + "]";
	}

	private JitConfigurationInfo() {
		this.entries = new JitConfigurationEntryInfo[0];
	}

	private JitConfigurationInfo(DiagBufReader reader) throws IOException {
		reader.readNodeStart(RESPONSE_JITCONFIGURATION);
		// The ENTRIES child count is divided by four, so 12 child values make 3 entries. Each
		// entry is read from the same reader in sequence.
		this.entries = new JitConfigurationEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES) / 4];
		for (int i = 0; i < entries.length; i++) {
			this.entries[i] = new JitConfigurationEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_ENTRIES);
		reader.readNodeEnd(RESPONSE_JITCONFIGURATION);
		this.valid = true;
	}

	public static JitConfigurationInfo get() {
		return new JitConfigurationInfo();
	}

	/**
	 * The diagnostics provider is ignored, so the result is the same empty instance that get()
	 * returns.
	 */
	public static JitConfigurationInfo get(DiagProvider diagProvider) throws IOException {
		return new JitConfigurationInfo();
	}

	private JitConfigurationEntryInfo[] entries;
	private boolean valid = false;
	private static final String RESPONSE_ENTRIES = "ENTRIES";
	private static final String RESPONSE_JITCONFIGURATION = "JITCONFIGURATION";
}
