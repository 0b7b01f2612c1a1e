/*
 * Builds named stack-slot entries for a debugger from a method's bytecode. For each requested
 * bytecode index, it records the return value of an invoke instruction that is the only
 * predecessor, and the receiver and arguments of an invoke at that index itself. The constructor
 * does all the work, filling an insertion-ordered map whose display names getUniqueName keeps
 * distinct. The two static methods either turn those entries into a new StackTracker or map the
 * names onto the matching valid entries of an existing tracker.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ByteCodeReader;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStack;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tools.jdi.StackTrackerEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class StackTrackerHelper {
	/**
	 * Display name to entry, in the order the entries were found; the names are kept distinct, so
	 * a later value never replaces an earlier one.
	 */
	private final LinkedHashMap<String, StackTrackerEntry> entries;

	private StackTrackerHelper(TrackingStackCreator tsc, int[] bcis) {
		entries = new LinkedHashMap<String, StackTrackerEntry>();
		MethodInfo methodInfo = tsc.getMethodInfo();
		byte[] code = methodInfo.getCode();
		for (int bci : bcis) {
			ArrayList<Integer> prevBcis = tsc.getPrevBcis(bci);
			if (prevBcis == null) {
				continue;
			}
			// A return value can only be tied to one call, so indexes reached from several places,
			// or from none, are skipped.
			if (prevBcis.size() != 1) {
				continue;
			}
			int prevBci = prevBcis.get(0).intValue();
			int bc = tsc.getByteCode(prevBci);
			// 185 invokeinterface, 183 invokespecial, 184 invokestatic, 182 invokevirtual
			if (bc == 185 || bc == 183 || bc == 184 || bc == 182) {
				TrackingStack stack = tsc.getStack(bci);
				int tos = stack.size() -1;
				// Only records the value if the top of the tracked stack was produced by that
				// predecessor invoke.
				if (tos >= 0 && stack.get(0)[0] == prevBci) {
					int slot = tos;
					if (stack.getTypes(0)[0].isSecondSlotType()) {
						slot--;
					}
					StackTrackerEntry entry = new StackTrackerEntry(bci, stack.getTypes(tos - slot)[0].getInternalType(), slot);
					// Reads the two-byte constant-pool index that follows the opcode, which names
					// the called method.
					ByteCodeReader reader = new ByteCodeReader(code, prevBci + ByteCode.getByteCodeParameterOffset(bc));
					int cpSlot = reader.readUint16();
					String methodName = methodInfo.getCpEntry(cpSlot).getReferenceName();
					// A second call to the same method yields "<m call 2 return value>", then
					// "call 3", and so on.
					String name = getUniqueName("<" + methodName + " return value>", "<" + methodName + " call %i" + " return value>");
					entries.put(name, entry);
				}
			}
			bc = tsc.getByteCode(bci);
			if (bc == 185 || bc == 183 || bc == 184 || bc == 182) {
				ByteCodeReader reader = new ByteCodeReader(code, bci + ByteCode.getByteCodeParameterOffset(bc));
				int cpSlot = reader.readUint16();
				String methodName = methodInfo.getCpEntry(cpSlot).getReferenceName();
				String methodSig = methodInfo.getCpEntry(cpSlot).getReferenceType();
				TrackingStack stack = tsc.getStack(bci);
				int tos = stack.size() -1;
				// The static invoke has no receiver; every other invoke takes one extra leading
				// slot, named "this".
				boolean hasThis = bc != 184;
				ArrayList<Type> parameters = new ArrayList<Type>();
				if (hasThis) {
					parameters.add(new Type("L" + methodName.replace('.', '/') + ";"));
				}
				boolean inArray = false;
				boolean inObject = false;
				StringBuilder curr = new StringBuilder();
				// Walks the parameter part of the descriptor, adding one Type per parameter. A
				// primitive closes a parameter when it is bare or an array element, but not inside
				// an object name; ';' closes an object or object-array parameter.
				for (char c : methodSig.toCharArray()) {
					curr.append(c);
					if (c == '(') {
						curr = new StringBuilder();
					}
					else if (c == ')') {
						break;
					}
					else if (c == '[') {
						inArray = true;
					}
					else if (c == 'L') {
						inObject = true;
					}
					else if (c == 'Z' || c == 'B' || c == 'S' || c == 'C' || c == 'I' || c == 'F' || c == 'J' || c == 'D') {
						if (!inArray && !inObject) {
							parameters.add(new Type(curr.toString()));
							curr = new StringBuilder();
						}
						if (inArray && !inObject) {
							parameters.add(new Type(curr.toString()));
							curr = new StringBuilder();
							inArray = false;
						}
					}
					else if (c == ';') {
						parameters.add(new Type(curr.toString()));
						inArray = false;
						inObject = false;
					}
				}
				// Assigns slots from the last parameter backwards, where a two-slot value takes
				// two. For example, with tos 4 and three one-slot parameters, the slots are 2, 3
				// and 4.
				int slot = tos;
				int[] slots = new int[parameters.size()];
				for (int i=parameters.size()-1;i>=0;i--) {
					slots[i] = slot;
					if (stack.getTypes(tos - slot)[0].isSecondSlotType()) {
						slots[i] = slot - 1;
						slot = slot - 2;
					}
					else {
						slot--;
					}
				}
				for (int i=0;i<parameters.size();i++) {
					slot = slots[i];
					StackTrackerEntry entry = new StackTrackerEntry(bci, stack.getTypes(tos - slot)[0].getInternalType(), slot);
					// Static calls number from param1; instance calls use "this" for index 0 and
					// then param1 onward.
					String paramName = hasThis ? (i == 0) ? "this" : "param" + i : "param" + (i + 1);
					String name = getUniqueName("<" + methodName + " '" + paramName + "' value>", "<" + methodName + " call %i" + " '" + paramName + "' value>");
					entries.put(name, entry);
				}
			}
		}
	}

	public static LinkedHashMap<String, StackTrackerEntry> getEntriesForStackTracker(TrackingStackCreator tsc, StackTracker tracker) {
		// Collapses duplicate bytecode indexes but keeps the tracker's order.
		LinkedHashSet<Integer> bcis = new LinkedHashSet<Integer>();
		for (StackTrackerEntry entry : tracker) {
			bcis.add(entry.getBci());
		}
		int[] bciArray = new int[bcis.size()];
		int i = 0;
		for (int bci : bcis) {
			bciArray[i] = bci;
			i++;
		}
		StackTrackerHelper helper = new StackTrackerHelper(tsc, bciArray);
		LinkedHashMap<String, StackTrackerEntry> result = new LinkedHashMap<String, StackTrackerEntry>();
		for (Map.Entry<String, StackTrackerEntry> entry : helper.entries.entrySet()) {
			// Swaps each computed entry for the tracker's own entry at the same index and slot,
			// dropping any that are missing or invalid.
			StackTrackerEntry realEntry = tracker.get(entry.getValue().getBci(), entry.getValue().getSlot());
			if (realEntry != null && realEntry.isValid()) {
				result.put(entry.getKey(), realEntry);
			}
		}
		return result;
	}

	public static StackTracker getStackTrackerForBcis(TrackingStackCreator tsc, int[] bcis) {
		StackTrackerHelper helper = new StackTrackerHelper(tsc, bcis);
		StackTracker result = new StackTracker();
		for (StackTrackerEntry entry : helper.entries.values()) {
			result.add(entry);
		}
		return result;
	}

	/**
	 * Returns the plain name if it is free, or else the template with %i replaced by the first
	 * free number from 2 upward.
	 */
	private String getUniqueName(String initialName, String template) {
		if (!entries.containsKey(initialName)) {
			return initialName;
		}
		for (int i=2;i<Integer.MAX_VALUE;i++) {
			String result = template.replace("%i", Integer.toString(i, 10));
			if (!entries.containsKey(result)) {
				return result;
			}
		}
		return null;
	}
}
