/*
 * Builds maps from each instruction's bci to the bcis that can run right before or after it, with
 * normal flow and exception-handler flow kept apart. The constructor first records branch, switch,
 * fall-through and jsr edges in one pass over the code. It then links each subroutine's ret back
 * to the instruction after every jsr that calls it. Last, it adds an edge from each instruction
 * covered by an exception table entry to its handler. The four maps are filled only in the
 * constructor; the public getters read them and merge the neighbors of several bcis into an array
 * without duplicates.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** ControlFlowAnalyzer produces a list of possible byte code predecessors/successors of a specific byte code. */
public class ControlFlowAnalyzer {

	/**
	 * Shared result for "no neighbors". The debug output and the ret assertion test for it by
	 * identity, so the getters must return this very instance when nothing is found.
	 */
	private static final int[] EMPTY_ARRAY = new int[0];
	
	/**
	 * Keyed by target bci; each list holds the sources that flow into it. Lists may hold
	 * duplicates, which the getters collapse.
	 */
	private final Map<Integer, List<Integer>> previousBcis = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, List<Integer>> previousExceptionBcis = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, List<Integer>> followingBcis = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, List<Integer>> followingExceptionBcis = new HashMap<Integer, List<Integer>>();
	
	public ControlFlowAnalyzer(MethodInfo method, boolean debug) {
		Map<Integer, List<Integer>> subRoutines2Jsr = new HashMap<Integer, List<Integer>>();
		Map<Integer, Integer> ret2Index = new HashMap<Integer, Integer>();
		
		// Each step advances by the instruction's size, so bci only lands on instruction starts.
		for (int bci = 0; bci < method.getCode().length; bci += ByteCode.getSize(bci, method)) {
			int byteCode = ByteCode.getByteCode(bci, method);
			
			switch (byteCode) {
				// These leave the method, so no normal successor is recorded; athrow reaches
				// handlers only through the exception table pass.
				case ByteCode.IRETURN:
				case ByteCode.LRETURN:
				case ByteCode.FRETURN:
				case ByteCode.DRETURN:
				case ByteCode.ARETURN:
				case ByteCode.RETURN:	
				case ByteCode.ATHROW:
					break;
				case ByteCode.IFEQ:
				case ByteCode.IFNE:
				case ByteCode.IFLT:
				case ByteCode.IFGE:
				case ByteCode.IFGT:
				case ByteCode.IFLE:      
				case ByteCode.IF_ICMPEQ: 
				case ByteCode.IF_ICMPNE: 
				case ByteCode.IF_ICMPLT: 
				case ByteCode.IF_ICMPGE: 
				case ByteCode.IF_ICMPGT: 
				case ByteCode.IF_ICMPLE: 
				case ByteCode.IF_ACMPEQ:
				case ByteCode.IF_ACMPNE:
				case ByteCode.IFNULL:
				case ByteCode.IFNONNULL:
					// Adds the fall-through to the next instruction, then drops into the goto case
					// to add the taken target as well.
					addFlow(bci, bci + ByteCode.getSize(bci, method));
					// fall through
				case ByteCode.GOTO:
				case ByteCode.GOTO_W:
					addFlow(bci, bci + ByteCode.getJumpOffset(byteCode, new ByteCodeReader(method.getCode(), bci)));
					break;
				case ByteCode.JSR:
				case ByteCode.JSR_W: {
			    	// Only the edge into the subroutine is added here. The return edge to the
			    	// instruction after this jsr is added later, once the matching ret is found;
			    	// subRoutines2Jsr collects every jsr per subroutine entry.
			    	int jsrTarget = bci + ByteCode.getJumpOffset(byteCode, new ByteCodeReader(method.getCode(), bci));
					addFlow(bci, jsrTarget);
					addAdjacentInstruction(jsrTarget, subRoutines2Jsr, bci);
					break;
				}
				case ByteCode.RET:
				case 425: {
					// A ret gets no successors yet; only the local index it reads is remembered,
					// keyed by its bci. The other opcode in this case reads a 16-bit index instead
					// of an 8-bit one.
					ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci);
					reader.skip(ByteCode.getByteCodeParameterOffset(byteCode));
					int index = (byteCode == ByteCode.RET) ? reader.readUint8() : reader.readUint16();
					ret2Index.put(bci, index);
					break;
				}
				case ByteCode.TABLE_SWITCH: {
					// Operands start at the next multiple of 4 after the opcode. For bci 5,
					// (5+4)&~3 = 8, which skips the opcode byte and the padding.
					int pos = (bci + 4) & ~3;
					ByteCodeReader reader = new ByteCodeReader(method.getCode(), pos);
					int defaultOffset = reader.readInt32();
					addFlow(bci, bci + defaultOffset);
					int low = reader.readInt32();
					int high = reader.readInt32();
					// The table holds high - low + 1 offsets; for example, low 2 and high 4 give
					// three. Offsets equal to the default are skipped because that edge already
					// exists.
					for (int i = 0; i < high - low + 1; i++) {
						int target = reader.readInt32();
						if (target != defaultOffset) {
							 addFlow(bci, bci + target);
						}
					}
					break;
				} 
				case ByteCode.LOOKUP_SWITCH: {
					int pos = (bci + 4) & ~3;
					ByteCodeReader reader = new ByteCodeReader(method.getCode(), pos);
					int defaultOffset = reader.readInt32();
					addFlow(bci, bci + defaultOffset);
					int pairs = reader.readInt32();
					for (int i = 0; i < pairs; i++) {
						// Each pair is a 4-byte match key followed by a 4-byte offset; only the
						// offset matters for flow.
						reader.skip(4);
						int target = reader.readInt32();
						if (target != defaultOffset) {
							 addFlow(bci, bci + target);
						}
					}
					break;
				} 
				default:
					 addFlow(bci, bci + ByteCode.getSize(bci, method));
					 break;
			}
		}
		
		for (Map.Entry<Integer, List<Integer>> subroutine : subRoutines2Jsr.entrySet()) {
			// The subroutine's first instruction must store the return address into a local. Its
			// index is taken from the astore form so it can be matched against the ret indexes
			// below.
			int storeInstruction = ByteCode.getByteCode(subroutine.getKey(), method);
			int returnAddressIndex;
			switch (storeInstruction) {
               	case ByteCode.ASTORE_0:
               		returnAddressIndex = 0;
               		break;
                case ByteCode.ASTORE_1:
                	returnAddressIndex = 1;
                	break;
                case ByteCode.ASTORE_2:
                	returnAddressIndex = 2;
                	break;
                case ByteCode.ASTORE_3:
                	returnAddressIndex = 3;
                	break;
                case ByteCode.ASTORE:
                case 314: {
					ByteCodeReader reader = new ByteCodeReader(method.getCode(), subroutine.getKey());
					reader.skip(ByteCode.getByteCodeParameterOffset(storeInstruction));
                	returnAddressIndex = (storeInstruction == ByteCode.ASTORE) ? reader.readUint8() : reader.readUint16();
                	break;
                }
                default:
                	throw new IllegalStateException("Subroutine not storing its return address");
			}
			Set<Integer> instructions = new HashSet<Integer>();
        	List<int[]> newInstructions = new ArrayList<int[]>();
        	newInstructions.add(new int[] { subroutine.getKey() });
        	List<int[]> tmpInstructions = new ArrayList<int[]>();
        	// Breadth-first walk over normal successors from the subroutine entry, with
        	// instructions as the visited set. The two lists are swapped each round, so the
        	// current frontier is read while the next one is built.
        	while (!newInstructions.isEmpty()) {
               	tmpInstructions.clear();
                List<int[]> tmp = newInstructions;
                newInstructions = tmpInstructions;
                tmpInstructions = tmp;
                
                for (int[] followingInstructions : tmpInstructions) {
	                for (int instr : followingInstructions) {
	                       if (!instructions.contains(instr)) {
	                               instructions.add(instr);
	                               // A ret ends the walk, since it has no successors yet. If it
	                               // reads the local the entry stored, an edge goes to the
	                               // instruction after each jsr; for example, a 3-byte jsr at bci
	                               // 10 gives return target 13. A ret that reads any other local
	                               // is rejected.
	                               if (ret2Index.containsKey(instr)) {
	                               		assert getFollowingBcis(instr) == EMPTY_ARRAY;
	                               		// create links from sub routine to its jsr
	                               		
	                               		// is this ret marked as returning to the jsr the subroutine would come back to?
                               			int retIndex = ret2Index.get(instr);
	                               		if (retIndex == returnAddressIndex) {
											for (int jsrSource : subroutine.getValue()) {
												addFlow(instr, jsrSource + ByteCode.getSize(jsrSource, method));
		                               		}
	                               		} else {
	                               			throw new IllegalStateException("Overlapping subroutines");
	                               		}
	                              } else {
	                            	newInstructions.add(getFollowingBcis(instr));
	                              }
	                       }
	                }
                }
        	}
		}
		
		for (ExceptionTableEntry entry : method.getExceptionTable()) {
			// Every instruction in [start, end) gets an edge to the handler; end is exclusive.
			for (int bci = entry.getStart(); bci < entry.getEnd(); bci += ByteCode.getSize(bci, method)) {
				addExceptionFlow(bci, entry.getTarget());
			}
		}
		
		if (debug) {
			// Prints one line per instruction as predecessors -> bci -> successors; exception
			// neighbors are tagged "ex" only when present.
			for (int bci = 0; bci < method.getCode().length; bci += ByteCode.getSize(bci, method)) {
				int[] previousEx = getPreviousExceptionBcis(bci);
				int[] followingEx = getFollowingExceptionsBcis(bci);
				System.out.println(Arrays.toString(getPreviousBcis(bci)) + (previousEx == EMPTY_ARRAY ? "" : (" ex" +Arrays.toString(previousEx))) + " -> " + bci + " -> " + Arrays.toString(getFollowingBcis(bci)) + (followingEx == EMPTY_ARRAY ? "" : (" ex" +Arrays.toString(followingEx))));
			}
		}
	}
	
	/**
	 * Records the edge in both directions so predecessor and successor lookups stay consistent.
	 */
	private void addFlow(int bci, int nextBci) {
		addAdjacentInstruction(bci, followingBcis, nextBci);
		addAdjacentInstruction(nextBci, previousBcis, bci);
	}
	
	private void addExceptionFlow(int bci, int nextBci) {
		addAdjacentInstruction(bci, followingExceptionBcis, nextBci);
		addAdjacentInstruction(nextBci, previousExceptionBcis, bci);
	}
	
	/**
	 * Creates the list on first use; duplicate entries are kept.
	 */
	private static void addAdjacentInstruction(int bci, Map<Integer, List<Integer>> neighbors, int adjacentBci) {
		List<Integer> list = neighbors.get(bci);
		if (list == null) {
			list = new ArrayList<Integer>();
			neighbors.put(bci, list);
		}
		list.add(adjacentBci);
	}
	
	/**
	 * A single-bci lookup is the range form over [bci, bci+1), so a self-loop, such as a goto to
	 * itself, is filtered out.
	 */
	public int[] getPreviousBcis(int bci) {
		return getBcis(bci, bci + 1, previousBcis);
	}

	public int[] getFollowingBcis(int bci) {
		return getBcis(bci, bci + 1, followingBcis);
	}

	public int[] getPreviousExceptionBcis(int bci) {
		return getBcis(bci, bci + 1, previousExceptionBcis);
	}

	public int[] getFollowingExceptionsBcis(int bci) {
		return getBcis(bci, bci + 1, followingExceptionBcis);
	}

	public int[] getPreviousBcis(int start, int end) {
		return getBcis(start, end, previousBcis);
	}

	public int[] getFollowingBcis(int start, int end) {
		return getBcis(start, end, followingBcis);
	}
	
	public int[] getPreviousBcis(int[] bcis) {
		return getBcis(bcis, previousBcis);
	}

	public int[] getFollowingBcis(int[] bcis) {
		return getBcis(bcis, followingBcis);
	}
	
	/**
	 * Treats [start, end) as one block: neighbors of every bci inside are merged, and those lying
	 * inside the block are dropped, so only edges crossing its border remain. For example, [0,6)
	 * with edges 0->3 and 3->6 returns only 6. The result follows HashSet order, not bci order.
	 */
	private static int[] getBcis(int start, int end, Map<Integer, List<Integer>> neighbors) {
		Set<Integer> values = new HashSet<Integer>();
		for (int bci = start; bci < end; bci++) {
			List<Integer> list = neighbors.get(bci);
			if (list != null && list.size() != 0) {
				for (Integer v : list) {
					if (v >= start && v < end)
						continue;
					values.add(v);
				}
			}
		}
		
		if (values.isEmpty()) {
			return EMPTY_ARRAY;
		}
		
		int[] result = new int[values.size()];
		int i = 0;
		for (int value : values) {
			result[i++] = value;
		}
		return result;
	}
	
	/**
	 * Unlike the range form, neighbors that are themselves in bcis are kept. Duplicates are still
	 * removed, and the result is unsorted.
	 */
	private static int[] getBcis(int[] bcis, Map<Integer, List<Integer>> neighbors) {
		Set<Integer> values = new HashSet<Integer>();
		for (int bci : bcis) {
			List<Integer> list = neighbors.get(bci);
			if (list != null && list.size() != 0) {
				for (Integer v : list) {
					values.add(v);
				}
			}
		}
		
		if (values.isEmpty()) {
			return EMPTY_ARRAY;
		}
		
		int[] result = new int[values.size()];
		int i = 0;
		for (int value : values) {
			result[i++] = value;
		}
		return result;
	}
}
