/*
 * Models an operand stack in which each slot records every bytecode index that may have produced
 * its value, together with the type each producer gave it. Push and pop return a new instance
 * instead of changing this one, and index 0 is the top. Merge unions the producer sets slot by
 * slot, and isBiggerThan compares how many merges added new producers.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.util.Arrays;
import java.util.HashMap;

public class TrackingStack {

	/**
	 * sources[i] lists the producing bcis for slot i, and sourceTypes[i] is parallel to it, entry
	 * for entry.
	 */
	private final int[][] sources;
	private final StackType[][] sourceTypes;
	/**
	 * Counts the merges that added at least one bci not already present; push and pop carry it
	 * over unchanged.
	 */
	private final int bigness;
	
	private TrackingStack(int[][] sources, StackType[][] types, int bigness) {
		this.sources = sources;
		this.sourceTypes = types;
		this.bigness = bigness;
	}
	
	public TrackingStack() {
		this.sources = new int[0][];
		this.sourceTypes = new StackType[0][];
		this.bigness = 0;
	}
	
	/**
	 * Drops the top n slots by copying from offset n; if n exceeds size, the new array size is
	 * negative and creation throws.
	 */
	public TrackingStack pop(int n) {
		int[][] newSources = new int[sources.length - n][];
		System.arraycopy(sources, n, newSources, 0, newSources.length);
		StackType[][] newTypes = new StackType[sourceTypes.length - n][];
		System.arraycopy(sourceTypes, n, newTypes, 0, newTypes.length);
		
		return new TrackingStack(newSources, newTypes, bigness);
	}
	
	public TrackingStack pop() {
		return pop(1);
	}
	
	public TrackingStack push(int bci, StackType type) {
		assert bci >= -1;
		assert bci < 65536;
		
		int[][] newSources = new int[sources.length + 1][];
		// Shifts the existing slots down by one, so the new value lands at index 0.
		System.arraycopy(sources, 0, newSources, 1, sources.length);
		newSources[0] = new int[] {bci};
		StackType[][] newTypes = new StackType[sourceTypes.length + 1][];
		System.arraycopy(sourceTypes, 0, newTypes, 1, sourceTypes.length);
		newTypes[0] = new StackType[] {type};
		
		return new TrackingStack(newSources, newTypes, bigness);
	}

	public TrackingStack push2(int bci, StackType type) {
		assert bci >= -1;
		assert bci < 65536;
		// A two-slot value takes two slots with the same bci, and the upper slot's type comes from
		// getSecondSlotType.
		return push(bci, type).push(bci, type.getSecondSlotType());
	}

	/**
	 * Adds one slot with several possible producers; the arrays are stored as given and should
	 * have equal lengths.
	 */
	public TrackingStack push(int[] bcis, StackType[] types) {
		for (int bci : bcis) {
			assert bci >= -1;
			assert bci < 65536;
		}
		int[][] newSources = new int[sources.length + 1][];
		System.arraycopy(sources, 0, newSources, 1, sources.length);
		newSources[0] = bcis;
		StackType[][] newTypes = new StackType[sourceTypes.length + 1][];
		System.arraycopy(sourceTypes, 0, newTypes, 1, sourceTypes.length);
		newTypes[0] = types;
		
		return new TrackingStack(newSources, newTypes, bigness);
	}

	public TrackingStack merge(TrackingStack other) {
		if (other == null) {
			return this;
		}
		assert sources.length == other.sources.length;
		int[][] newSources = new int[sources.length][];
		HashMap<Integer, StackType> bcis = new HashMap<Integer, StackType>();
		boolean hasNewEntries = false;  // Set when other contributes a bci not already present in this
		StackType[][] newTypes = new StackType[sourceTypes.length][];
		// For a shared bci, the type from other replaces this one's; for example, {3} merged with
		// {3,7} gives {3,7} and sets hasNewEntries.
		for (int i = 0; i < sources.length; ++i) {
			bcis.clear();
			for (int j = 0; j < sources[i].length; ++j) {
				bcis.put(sources[i][j], sourceTypes[i][j]);
			}
			for (int j = 0; j < other.sources[i].length; ++j) {
				hasNewEntries |=  bcis.put(other.sources[i][j], other.sourceTypes[i][j]) == null;
			}
			int[] newBcis = new int[bcis.size()];
			StackType[] newSourceTypes = new StackType[newBcis.length];
			int index = 0;
			// The output follows HashMap iteration order, not input order.
			for (int bci : bcis.keySet()) {
				newBcis[index] = bci;
				newSourceTypes[index] = bcis.get(bci);
				index++;
			}
			newSources[i] = newBcis;
			newTypes[i] = newSourceTypes;
		}
		
		return new TrackingStack(newSources, newTypes, bigness + (hasNewEntries ? 1 : 0));
	}
	
	public int size() {
		return sources.length;
	}
	
	public int[] get(int slot) {
		return sources[slot];
	}
	
	public StackType[] getTypes(int slot) {
		return sourceTypes[slot];
	}

	public boolean isBiggerThan(TrackingStack other) {
		return bigness > other.bigness;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("[");
		for (int[] dests : sources) {
			result.append(Arrays.toString(dests)).append(", ");
		}
		// Strips the trailing ", "; an empty stack prints "[]".
		if (result.length() > 1) {
			return result.substring(0, result.length() - 2) + "]";
		} else {
			return result + "]";
		}
	}
}
