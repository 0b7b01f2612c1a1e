/*
 * Decides during automatic tree expansion whether to open a node's first child: it does so while
 * the largest quantity among the entries exceeds a fixed share of the total seen on the first
 * call. start() returns a fresh expander whose first call fixes that cut-off.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TreeAutoExpander;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

public final class TypedTreeAutoExpander implements TreeAutoExpander {

	private final double threshold;
	private long startQuantity;
	private long cutOffQuantity;

	public TypedTreeAutoExpander(double threshold) {
		this.threshold = threshold;
	}

	public boolean shouldExpandFirstDescending(ProviderEntry[] providerEntries) {
		long sum = 0;
		long max = 0;
		for(ProviderEntry entry : providerEntries) {
			if (entry instanceof Quantity) {
				long quantity = ((Quantity) entry).getQuantity();
				max = Math.max(max, quantity);
				sum += quantity; 
			}
		}
		// Example: threshold 0.1 and a first total of 2000 give a cut-off of 200, so a later node
		// whose largest entry is 150 is not expanded.
		if (startQuantity == -1) {
			startQuantity = sum;
			cutOffQuantity = (long) (threshold * sum);
		}
		if (max <= cutOffQuantity) {
			return false;
		} else {
			return true;
		}
	}

	public TypedTreeAutoExpander start() {
		TypedTreeAutoExpander result = new TypedTreeAutoExpander(threshold);
		result.startQuantity = -1;
		return result;
	}

}
