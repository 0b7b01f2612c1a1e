/*
 * Works out which operand-stack slots of one method a debugger should watch around call
 * instructions: the values a call returns and the arguments passed to it, each under a readable
 * name. The private constructor walks the chosen bytecode indexes with a TrackingStackCreator. It
 * fills a name-to-entry map for arguments and a ReturnKey-keyed map for return values. It then
 * gives each return value the first candidate name that no other call shares. Both static entry
 * points build a helper: getEntriesForStackTracker matches its entries to an existing StackTracker
 * by bci and slot, while getStackTrackerForBcis packs them into a new one.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ByteCodeReader;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStack;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.util.SignatureHelper;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tools.jdi.StackTrackerEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class StackTrackerHelper {

	/**
	 * Identifies a called method at one call bci. names holds candidate labels ordered from brief
	 * to detailed. Equality and hash use only bci, so two keys for the same bci are equal whatever
	 * method they name.
	 */
	public static class ReturnKey {
		public final int bci;
		public final String[] names;
		public final String full; // full signature

		/**
		 * Drops package prefixes by scanning backwards. A '.' starts skipping, and skipping stops
		 * at the next ',', ' ', '(' or ')', which is kept. Kept chars are packed toward the array
		 * end, so "(java.lang.String, int)" becomes "(String, int)".
		 */
		public static String shortenSig(String sig) {
			char[] raw = sig.toCharArray();
			int index = raw.length - 1;
			boolean isInPacakge = false;
			for (int i = index; i >= 0; i--) {
				char c = raw[i];
				if (isInPacakge) {
					if (c == ',' || c == ' ' || c == ')' || c == '(') {
						isInPacakge = false;
					}
				} else {
					if (c == '.') {
						isInPacakge = true;
					}
				}
				if (!isInPacakge) {
					raw[index] = raw[i];
					index--;
				}
			}
			return new String(raw, index + 1, raw.length - index - 1);
		}

		public ReturnKey(ConstantPoolEntry cpEntry, int bci) {
			this.bci = bci;
			String methodName = cpEntry.getReferenceName();
			String fullClassName = cpEntry.getReferenceClass().replace('/', '.');
			String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
			String fullSig = SignatureHelper.toExternalSignature(cpEntry.getReferenceType());
			// Cuts after the first ')', dropping whatever follows the parameter list.
			String fullSigNoReturn = fullSig.substring(0, fullSig.indexOf(')') + 1);
			String shortSig = shortenSig(fullSig);
			String shortSigNoReturn = shortenSig(fullSigNoReturn);
			String singleMethod;
			// Short parameter lists stay in the brief name; longer ones are shown as "(...)".
			if (shortSigNoReturn.length() < 15) {
				singleMethod = methodName + shortSigNoReturn;
			} else {
				singleMethod = methodName + "(...)";
			}
			full = fullClassName + '.' + methodName + fullSig;
			// The last candidate carries the bci. Distinct keys have distinct bcis, so it differs
			// between any two keys and serves when every other name is shared.
			names = new String[] {
				shortClassName + '.' + singleMethod,
				fullClassName + '.' + singleMethod,
				shortClassName + '.' + methodName + shortSigNoReturn,
				fullClassName + '.' + methodName + shortSigNoReturn,
				shortClassName + '.' + methodName + shortSig,
				fullClassName + '.' + methodName + shortSig,
				shortClassName + '.' + methodName + fullSigNoReturn,
				fullClassName + '.' + methodName + fullSigNoReturn,
				shortClassName + '.' + methodName + fullSig,
				fullClassName + '.' + methodName + fullSig,
				shortClassName + '.' + singleMethod + " @ bci " + bci
			};
		}

		@Override
		public int hashCode() {
			return bci;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ReturnKey) {
				return ((ReturnKey) obj).bci == bci;
			} else {
				return false;
			}
		}
	}

	/**
	 * Argument and return-value labels mapped to stack entries, in insertion order. Argument
	 * entries are added during the bci walk and return entries after it.
	 */
	private final LinkedHashMap<String, StackTrackerEntry> entries =
			new LinkedHashMap<String, StackTrackerEntry>();
	/**
	 * Return values found during the walk; they are named only once all calls are known.
	 */
	private final LinkedHashMap<ReturnKey, StackTrackerEntry> returnEntries =
			new LinkedHashMap<ReturnKey, StackTrackerEntry>();

	/**
	 * Returns initialName if no entry uses it. Otherwise it replaces %i in the template with 2, 3,
	 * ... until a free name is found, so a second call to the same method gets "call 2". Returns
	 * null only if every number is taken.
	 */
	private String getUniqueName(String initialName, String template) {
		if (!entries.containsKey(initialName)) {
			return initialName;
		}
		for (int i = 2; i < Integer.MAX_VALUE; i++) {
			String result = template.replace("%i", Integer.toString(i, 10));
			if (!entries.containsKey(result)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * A null bcis means every bci the creator knows. The set removes duplicate bcis but does not
	 * keep their order.
	 */
	private StackTrackerHelper(TrackingStackCreator tsc, int[] bcis, boolean includeParameters, DebuggerImpl debugger) {
		int[] allBics = tsc.getBcis();
		HashSet<Integer> realBcis = new HashSet<Integer>();
		for (int bci : (bcis == null) ? allBics : bcis) {
			realBcis.add(bci);
		}
		MethodInfo methodInfo = tsc.getMethodInfo();
		byte[] code = methodInfo.getCode();
		for (int bci: realBcis) {
			int bc = tsc.getByteCode(bci);
			// A call's return value shows up on the stack at the following instruction, so the
			// stack at nextBci is inspected.
			if (debugger.includeReturnValues() && ByteCode.isNonInvokeDynamikCall(bc)) {
				int nextBci = bci + ByteCode.getSize(bci, methodInfo);
				TrackingStack stack = tsc.getStack(nextBci);
				int tos = stack.size() - 1;
				// Tracked only if the stack is non-empty and its top entry, index 0, was produced
				// by this call.
				boolean shouldTrack = tos >= 0;
				if (shouldTrack) {
					shouldTrack = (stack.get(0)[0] == bci);
				}
				if (debugger.ignoreReturnValuesStoredInLocalVars()) {
					int nextBc = tsc.getByteCode(nextBci);
					if (ByteCode.isLocalVariableStore(nextBc)) {
						shouldTrack = false;
					}
				}
				// Looks for another call that consumes this return value. Entries at the stack
				// bottom that are equal before and after that call are untouched by it. What
				// remains above them at the call site, from index1 down to the top at index 0, is
				// its receiver and arguments.
				if (debugger.ignoreReturnValuesUsedAsParameter() || debugger.ignoreReturnValuesUsedAsReceiver()) {
					for (int otherBci: allBics) {
						if (otherBci != bci) {
							int bc2 = tsc.getByteCode(otherBci);
							if (ByteCode.isNonInvokeDynamikCall(bc2)) {
								TrackingStack stackAtOther = tsc.getStack(otherBci);
								TrackingStack stackAfterOther = tsc.getStack(otherBci + ByteCode.getSize(otherBci, methodInfo));
								int index1 = stackAtOther.size() - 1;
								int index2 = stackAfterOther.size() - 1;
								while (index1 >= 0 && index2 >= 0) {
									int[] entry1 = stackAtOther.get(index1);
									int[] entry2 = stackAfterOther.get(index2);
									if (Arrays.equals(entry1, entry2)) {
										index1--;
										index2--;
									} else {
										break;
									}
								}
								// 184 is invokestatic, which has no receiver
								boolean isThis = (tsc.getByteCode(otherBci) != 184);
								// The deepest consumed entry is the receiver unless the call is
								// static, and isThis is cleared after the first slot. Only an
								// entry produced solely by this call, a one-element array, counts.
								for (int slot = index1; slot >= 0; slot--) {
									int[] entry = stackAtOther.get(slot);
									if (entry.length == 1 && entry[0] == bci) {
										if (isThis) {
											if (debugger.ignoreReturnValuesUsedAsReceiver()) {
												shouldTrack = false;
											}
										} else {
											if (debugger.ignoreReturnValuesUsedAsParameter()) {
												shouldTrack = false;
											}
										}
										break;
									}
									isThis = false;
								}
								// One disqualifying use is enough, so the scan of other calls
								// stops.
								if (!shouldTrack) {
									break;
								}
							}
						}
					}
				}
				if (shouldTrack) {
					// Slots count from the stack bottom. A value of a second-slot type is
					// addressed by its lower slot, so with tos 3 it is recorded at slot 2.
					int slot = tos;
					if (stack.getTypes(0)[0].isSecondSlotType()) {
						slot--;
					}
					StackTrackerEntry entry = new StackTrackerEntry(
						nextBci, stack.getTypes(0)[0].getInternalType(), slot
					);
					ByteCodeReader reader = new ByteCodeReader(
						code, bci + ByteCode.getByteCodeParameterOffset(bc)
					);
					// The call's operand is a two-byte constant-pool index naming the called
					// method.
					int cpSlot = reader.readUint16();
					ReturnKey key = new ReturnKey(methodInfo.getCpEntry(cpSlot), bci);
					// The debugger filters on the full signature; filtered calls get no entry.
					if (debugger.shouldShowReturnValue(key.full)) {
						returnEntries.put(key, entry);
					}
				}
			}
			if (includeParameters) {
				if (realBcis.contains(bci) && ByteCode.isNonInvokeDynamikCall(bc)) {
					ByteCodeReader reader = new ByteCodeReader(
						code, bci + ByteCode.getByteCodeParameterOffset(bc)
					);
					int cpSlot = reader.readUint16();
					String methodName = methodInfo.getCpEntry(cpSlot).getReferenceName();
					String methodSig = methodInfo.getCpEntry(cpSlot).getReferenceType();
					TrackingStack stack = tsc.getStack(bci);
					int tos = stack.size() - 1;
					// Non-static calls get an extra leading parameter for the receiver.
					boolean hasThis = (bc != 184);
					ArrayList<Type> parameters = new ArrayList<Type>();
					if (hasThis) {
						parameters.add(new Type("L" + methodName.replace('.', '/') + ";"));
					}
					boolean inArray = false;
					boolean inObject = false;
					StringBuilder curr = new StringBuilder();
					// Walks the descriptor between '(' and ')'. It adds a Type when a primitive
					// letter outside an object name, or a ';', ends a parameter, with '[' prefixes
					// kept on their element.
					for (char c: methodSig.toCharArray()) {
						curr.append(c);
						if (c == '(') {
							curr = new StringBuilder();
						} else if (c == ')') {
							break;
						} else if (c == '[') {
							inArray = true;
						} else if (c == 'L') {
							inObject = true;
						} else if (c == 'Z' || c == 'B' || c == 'S' || c == 'C' || c == 'I' ||
								c == 'F' || c == 'J' || c == 'D') {
							if (!inArray && !inObject) {
								parameters.add(new Type(curr.toString()));
								curr = new StringBuilder();
							}
							if (inArray && !inObject) {
								parameters.add(new Type(curr.toString()));
								curr = new StringBuilder();
								inArray = false;
							}
						} else if (c == ';') {
							parameters.add(new Type(curr.toString()));
							inArray = false;
							inObject = false;
						}
					}
					int slot = tos;
					int[] slots = new int[parameters.size()];
					for (int i = parameters.size() - 1; i >= 0; i--) {
						slots[i] = slot;
						if (stack.getTypes(tos - slot)[0].isSecondSlotType()) {
							slots[i] = slot - 1;
							slot -= 2;
						} else {
							slot--;
						}
					}
					for (int i = 0; i < parameters.size(); i++) {
						slot = slots[i];
						StackTrackerEntry entry = new StackTrackerEntry(
							bci, stack.getTypes(tos - slot)[0].getInternalType(), slot
						);
						// Both numbering schemes start arguments at param1; with a receiver, index
						// 0 is this.
						String paramName = hasThis ? (i == 0 ? "this" : "param" + i) : "param" + (i + 1);
						String name = getUniqueName(
							"<" + methodName + " '" + paramName + "' value>",
							"<" + methodName + " call %i" + " '" + paramName + "' value>"
						);
						entries.put(name, entry);
					}
				}
			}
		}
		// A candidate name counts once per key that yields it, even if the key lists it twice, for
		// example when shortening changes nothing. Each return value then takes its first name
		// yielded by only one key, written as "<name returns>".
		if (debugger.includeReturnValues()) {
			HashMap<String, Integer> counts = new HashMap<String, Integer>();
			for (ReturnKey key: returnEntries.keySet()) {
				HashSet<String> ownNames = new HashSet<String>();
				for (String name: key.names) {
					if (!ownNames.contains(name)) {
						ownNames.add(name);
						if (counts.containsKey(name)) {
							counts.put(name, 1 + counts.get(name));
						} else {
							counts.put(name, 1);
						}
					}
				}
			}
			for (ReturnKey key: returnEntries.keySet()) {
				StackTrackerEntry entry = returnEntries.get(key);
				for (String name: key.names) {
					if (counts.get(name) == 1) {
						entries.put("<" + name + " returns>", entry);
						break;
					}
				}
			}
		}
	}

	public static LinkedHashMap<String, StackTrackerEntry> getEntriesForStackTracker(
		TrackingStackCreator tsc,
		StackTracker tracker,
		boolean includeParameters,
		DebuggerImpl debugger
	) {
		LinkedHashSet<Integer> bcis = new LinkedHashSet<Integer>();
		for (StackTrackerEntry entry: tracker) {
			bcis.add(entry.getBci());
			// Add the single preceding bci so its return value can be computed.
			if (debugger.includeReturnValues()) {
				ArrayList<Integer> prevBcis = tsc.getPrevBcis(entry.getBci());
				if (prevBcis != null && prevBcis.size() == 1) {
					bcis.add(prevBcis.get(0));
				}
			}
		}
		int bciArray[] = new int[bcis.size()];
		int i = 0;
		for (int bci: bcis) {
			bciArray[i] = bci;
			i++;
		}
		StackTrackerHelper helper = new StackTrackerHelper(tsc, bciArray, includeParameters, debugger);
		LinkedHashMap<String, StackTrackerEntry> result = new LinkedHashMap<String, StackTrackerEntry>();
		for (Map.Entry<String, StackTrackerEntry> entry: helper.entries.entrySet()) {
			// Helper entries serve only as lookups. The tracker's own entry at the same bci and
			// slot is returned, and names whose entry is missing or not valid are dropped.
			StackTrackerEntry realEntry = tracker.get(
				entry.getValue().getBci(),
				entry.getValue().getSlot()
			);
			if (realEntry != null && realEntry.isValid()) {
				result.put(entry.getKey(), realEntry);
			}
		}
		return result;
	}

	public static StackTracker getStackTrackerForBcis(
		TrackingStackCreator tsc,
		int[] bcis,
		boolean includeParameters,
		DebuggerImpl debugger
	) {
		// Names are discarded; entries are added in the helper's insertion order.
		StackTrackerHelper helper = new StackTrackerHelper(tsc, bcis, includeParameters, debugger);
		StackTracker result = new StackTracker();
		for (StackTrackerEntry entry: helper.entries.values()) {
			result.add(entry);
		}
		return result;
	}

}
