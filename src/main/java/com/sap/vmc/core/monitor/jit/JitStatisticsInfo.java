/*
 * Collects JIT statistics as a flat list of entries, although both get methods return an empty,
 * invalid instance. The reader-based constructor walks namespaces in the JITSTATISTICS node, and
 * inside each namespace's SUB node reads records as a name plus a type. Records of type "method"
 * carry a nested SUB node of string triples, and every other type carries three longs. Each entry
 * is named namespace.record.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class JitStatisticsInfo {
	private JitStatisticsInfo() {
		this.entries = new ArrayList<Object>();
	}

	private JitStatisticsInfo(DiagBufReader reader) throws IOException {
		// Halved because each namespace contributes two child nodes: its name string and its SUB
		// node.
		int numnodes0 = reader.readNodeStart(RESPONSE_JITSTATISTICS) / 2;
		this.entries = new ArrayList<Object>();
		for (int i0 = 0; i0 < numnodes0; ++i0) {
			String namespace = reader.readString();
			int numnodes1 = reader.readNodeStart(RESPONSE_ENTRIES);
			// i1 advances by hand with the number of child nodes consumed: 2 for record and type,
			// then 1 for a nested SUB node or 3 for the three long values. A method record
			// therefore counts 3 and any other record counts 5.
			for (int i1 = 0; i1 < numnodes1;) {
				String record = reader.readString();
				String type = reader.readString();
				i1 += 2;
				if (type.equals("method")) {
					int numnodes2 = reader.readNodeStart(RESPONSE_ENTRIES);
					i1 += 1;
					// Each triple of strings becomes one entry, so a nested node of 6 values
					// yields two entries with the same name and type.
					for (int i2 = 0; i2 < (numnodes2 / 3); ++i2) {
						String currentValue = reader.readString();
						String lastValue = reader.readString();
						String totalValue = reader.readString();
						entries.add(new JitStatisticsStringValueEntryInfo(namespace + "." + record, type, currentValue, lastValue, totalValue));
					}
					reader.readNodeEnd(RESPONSE_ENTRIES);
				} else {
					long currentValue = reader.readLong();
					long lastValue = reader.readLong();
					long totalValue = reader.readLong();
					i1 += 3;
					entries.add(new JitStatisticsLongValueEntryInfo(namespace + "." + record, type, currentValue, lastValue, totalValue));
				}
			}
			reader.readNodeEnd(RESPONSE_ENTRIES);
		}
		reader.readNodeEnd(RESPONSE_JITSTATISTICS);
		this.valid = true;
	}

	public static JitStatisticsInfo get() {
		return new JitStatisticsInfo();
	}

	public static JitStatisticsInfo get(DiagProvider diagProvider) throws IOException {
		return new JitStatisticsInfo();
	}

	public List<Object> getEntries() {
		return this.entries;
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return "JitStatisticsInfo[entries=" + entries.size() + "]";
	}

	private ArrayList<Object> entries;
	private boolean valid = false;
	private static final String RESPONSE_JITSTATISTICS = "JITSTATISTICS";
	private static final String RESPONSE_ENTRIES = "SUB";
}
