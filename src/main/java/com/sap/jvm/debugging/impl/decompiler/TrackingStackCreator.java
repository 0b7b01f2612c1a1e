/*
 * Computes the operand stack each instruction of one method starts with. It simulates every
 * opcode's pops and pushes and carries the resulting stack forward to the fall-through, branch,
 * switch or subroutine targets. The constructor does all the work: it seeds bci 0 and every
 * exception handler, then repeatedly runs doInstruction over instructions whose entry stack is
 * known, merging stacks where paths meet and starting again whenever a merge grows a stack. Along
 * the way the shared maps collect predecessor and successor lists, branch targets, stack sizes
 * after each instruction and the stack slots each instruction consumed. The public getters only
 * read these maps once construction has finished.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates tracking stacks for each byte code in the method in a forward fashion.
 *
 */
public class TrackingStackCreator {

	/**
	 * Bcis reached by a branch, switch or subroutine call rather than only by falling through from
	 * the previous instruction.
	 */
	private final HashSet<Integer> jumpTargets;
	/**
	 * Predecessors: for each destination bci, the bcis that flow into it, each listed once and
	 * never including the destination itself.
	 */
	private final HashMap<Integer, ArrayList<Integer>> froms;
	/**
	 * Successors: for each simulated bci, the destination list from its latest run of
	 * doInstruction, stored unfiltered, so a self-jump lists its own bci.
	 */
	private final HashMap<Integer, ArrayList<Integer>> tos;
	/**
	 * Entry stack per bci, merged from every incoming path; an instruction without an entry here
	 * cannot be simulated yet.
	 */
	private final HashMap<Integer, TrackingStack> stacks;
	/**
	 * Stack size an instruction leaves behind, taken before that stack is merged into any
	 * destination.
	 */
	private final HashMap<Integer, Integer> stackSizes;
	/**
	 * Per bci, the offsets (counted in slots from the top of the entry stack) of the values the
	 * instruction popped, ordered left to right.
	 */
	private final HashMap<Integer, ArrayList<Integer>> usedArgs;
	private final MethodInfo method;

	/**
	 * Working stack of the instruction being simulated; push and pop replace it with the stack the
	 * TrackingStack call returns.
	 */
	private TrackingStack stack;
	private ArrayList<Integer> args;
	/**
	 * Set when a merge grew some destination's stack, which forces another full pass over all
	 * instructions.
	 */
	private boolean needsRescan;
	/**
	 * popIndex counts the slots already popped by the current instruction, so each recorded offset
	 * is that value's depth in the entry stack.
	 */
	private int currentBci, popIndex;

	/**
	 * Creates the tracking stacks for each byte code in the given method.
	 * @param method - the method for which tracking stacks should be created
	 * @param debug - if 'true' debug output will be written to stdout
	 */
	public TrackingStackCreator(MethodInfo method, boolean debug) {
		this.method = method;
		stacks = new HashMap<Integer, TrackingStack>();
		jumpTargets = new HashSet<Integer>();
		usedArgs = new HashMap<Integer, ArrayList<Integer>>();
		stackSizes = new HashMap<Integer, Integer>();

		// Method entry starts with an empty operand stack.
		stacks.put(0, new TrackingStack());

		froms = new HashMap<Integer, ArrayList<Integer>>();
		tos   = new HashMap<Integer, ArrayList<Integer>>();

		// Initialize tracking stacks for exception handlers
		int end = method.getCode().length;
		for (ExceptionTableEntry entry: method.getExceptionTable()) {
			// A handler starts with one slot, the reference the JVM places there; it is attributed
			// to bci -1 because no instruction in the method pushes it.
			stacks.put(entry.getTarget(), new TrackingStack().push(-1, new StackType("V")));
		}

		// Create tracking stacks for all byte codes
		needsRescan = true;
		// Fixed point: a pass ends when no pending instruction can be simulated; if any merge grew
		// a stack during the pass, every instruction is simulated again against the enlarged entry
		// stacks.
		while (needsRescan) {
			needsRescan = false;
			ArrayList<Integer> toProcess = new ArrayList<Integer>();
			// Steps by each instruction's size, so only instruction boundaries are queued, never
			// operand bytes.
			for (int pos = 0; pos < end; pos += ByteCode.getSize(pos, method)) {
				toProcess.add(pos);
			}
			/*
			 * Process array of instruction byte codes until all remaining byte code can't be processed
			 */
			boolean finished = false;
			// Each round retries only the instructions that lacked an entry stack; an instruction
			// at bci 12 reached only by a jump from bci 20 fails in round one, gets its stack when
			// bci 20 runs, and succeeds in round two.
			while (!finished) {
				ArrayList<Integer> failed = new ArrayList<Integer>();
				finished = true;
				for (int bci: toProcess) {
					if (!doInstruction(bci, debug)) {
						failed.add(bci);
					} else {
						finished = false;
					}
				}
				// The loop stops when every pending instruction succeeded or when a round made no
				// progress; whatever is left, such as code no path reaches, keeps no stack.
				if (failed.isEmpty()) {
					finished = true;
				}
				toProcess = failed;
			}
		}

		/*
		 * Output unprocessed instruction byte codes
		 */
		if (debug) {
			for (int pos = 0; pos < end; pos += ByteCode.getSize(pos, method)) {
				if (!stacks.containsKey(pos)) {
					System.out.println("Could not process bci "+pos);
				}
			}
		}
	}

	/**
	 * @return the sorted list of instruction byte codes for which there is a tracking stack
	 */
	public int[] getProcessedByteCodes() {
		// Keys are every bci that received an entry stack: bci 0, handler targets and each
		// destination written while merging.
		int[] result = new int[stacks.size()];
		int index = 0;
		for (int bci: stacks.keySet()) {
			result[index] = bci;
			index++;
		}
		// Sorting is needed because HashMap iteration order is unspecified.
		Arrays.sort(result);
		return result;
	}

	/**
	 * @param bci - an index into the bytecode array
	 * @return a tracking stack for the given index into the bytecode array
	 */
	public TrackingStack getStack(int bci) {
		TrackingStack result = stacks.get(bci);
		if (result == null) {
			// An unreached bci gets a new empty stack instead of null, which looks the same as a
			// reachable empty stack.
			return new TrackingStack();
		}
		return result;
	}

	/**
	 * @param bci - bci to get incoming code locations
	 * @return a list of bcis of instructions that might have been executed immediately before
	 * the instruction at the given bci, or null if there is none.
	 */
	public ArrayList<Integer> getPrevBcis(int bci) {
		// Returns null when nothing flows into bci, which holds for bci 0 unless some branch
		// targets it.
		return froms.get(bci);
	}

	/**
	 * @return the sorted list of instruction byte codes for which there is a tracking stack.
	 */
	public int[] getBcis() {
		// Builds the same sorted array as getProcessedByteCodes.
		int[] result = new int[stacks.size()];
		int i = 0;
		for (int bci: stacks.keySet()) {
			result[i] = bci;
			i++;
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * @param bci - bci to get outgoing code locations
	 * @return a list (possibly empty) of bcis of instructions that might be executed after the instruction at the given bci,
	 * or null if the instruction was not processed.
	 */
	public ArrayList<Integer> getNextBcis(int bci) {
		return tos.get(bci);
	}

	/**
	 * @param bci - an index into the bytecode array
	 * @return the size of the stack after the execution of the instruction at the given index
	 */
	public int getStackSizeAfterInstruction(int bci) {
		// Auto-unboxing throws NullPointerException for a bci that was never simulated.
		return stackSizes.get(bci);
	}

	/**
	 * @param bci - an index into the bytecode array
	 * @return the list (possibly empty) of arguments used by this bci. Arguments are sorted from left to right.
	 */
	public ArrayList<Integer> getUsedArgs(int bci) {
		// The stored list itself is returned, so a caller's changes alter it; bcis with no entry
		// get a new empty list.
		ArrayList<Integer> result = usedArgs.get(bci);
		if (result == null) return new ArrayList<Integer>();
		return result;
	}

	/**
	 * @param bci - an index into the bytecode array
	 * @return true if this bytecode is a jump target of some instruction
	 */
	public boolean isJumpTarget(int bci) {
		return jumpTargets.contains(bci);
	}

	/**
	 * @param bci - an index into the bytecode array
	 * @return the byte code at the given index
	 */
	public int getByteCode(int bci) {
		return ByteCode.getByteCode(bci, method);
	}

	/**
	 * @return the method info of the method for which the tracking stack is created
	 */
	public MethodInfo getMethodInfo() {
		return method;
	}

	/**
	 * Creates the tracking stack for the given bci.
	 * @param bci - an index into the bytecode array
	 * @param debug - if 'true' debug output will be written to stdout
	 * @return true if the operation succeeded
	 */
	private boolean doInstruction(int bci, boolean debug) {
		// Kept in a field because push records currentBci as the producer of every new slot.
		currentBci = bci;
		stack = stacks.get(currentBci);
		int len = ByteCode.getSize(currentBci, method);

		if (stack == null) {
			return false; // We don't have an entry point yet
		}

		byte[] code = method.getCode();
		int byteCode = ByteCode.getByteCode(currentBci, method);

		// Operand bytes begin at this offset after the opcode; reader decodes them in order.
		int pos = currentBci + ByteCode.getByteCodeParameterOffset(byteCode);
		ByteCodeReader reader = new ByteCodeReader(code, pos);

		ArrayList<Integer> destinations = new ArrayList<Integer>();
		// The fall-through target is preset; unconditional transfers replace this list and
		// conditional branches append to it.
		destinations.add(currentBci + len);
		// A rerun reuses and clears the list stored by the previous run; a fresh copy is stored at
		// the end.
		args = usedArgs.get(currentBci);
		popIndex = 0;
		if (args == null) args = new ArrayList<Integer>();
		else args.clear();

		int cpIndex;
		String type;

		switch (byteCode) {
		case Opcodes.NOP:
		case 388:
			break;
		case Opcodes.ICONST_M1:
		case Opcodes.ICONST_0:
		case Opcodes.ICONST_1:
		case Opcodes.ICONST_2:
		case Opcodes.ICONST_3:
		case Opcodes.ICONST_4:
		case Opcodes.ICONST_5:
		case Opcodes.BIPUSH:
		case Opcodes.SIPUSH:
		case Opcodes.ILOAD:
		case Opcodes.ILOAD_0:
		case Opcodes.ILOAD_1:
		case Opcodes.ILOAD_2:
		case Opcodes.ILOAD_3:
		case 277:
			push("I");
			break;
		case Opcodes.ACONST_NULL:
		case Opcodes.ALOAD:
		case Opcodes.ALOAD_0:
		case Opcodes.ALOAD_1:
		case Opcodes.ALOAD_2:
		case Opcodes.ALOAD_3:
		case 281:
			push("Ljava/lang/Object;");
			break;
		case Opcodes.LCONST_0:
		case Opcodes.LCONST_1:
		case Opcodes.LLOAD:
		case Opcodes.LLOAD_0:
		case Opcodes.LLOAD_1:
		case Opcodes.LLOAD_2:
		case Opcodes.LLOAD_3:
		case 278:
			push2("J");
			break;
		case Opcodes.FCONST_0:
		case Opcodes.FCONST_1:
		case Opcodes.FCONST_2:
		case Opcodes.FLOAD:
		case Opcodes.FLOAD_0:
		case Opcodes.FLOAD_1:
		case Opcodes.FLOAD_2:
		case Opcodes.FLOAD_3:
		case 279:
			push("F");
			break;
		case Opcodes.DCONST_0:
		case Opcodes.DCONST_1:
		case Opcodes.DLOAD:
		case Opcodes.DLOAD_0:
		case Opcodes.DLOAD_1:
		case Opcodes.DLOAD_2:
		case Opcodes.DLOAD_3:
		case 280:
			push2("D");
			break;
		case Opcodes.LDC:
		case Opcodes.LDC_W:
		case Opcodes.LDC2_W:
			// LDC carries a one-byte constant pool index, LDC_W and LDC2_W a two-byte one.
			cpIndex = byteCode == Opcodes.LDC ? reader.readUint8() : reader.readUint16();
			ConstantPoolEntry entry = method.getCpEntry(cpIndex);
			int entryType = entry.getType();
			switch (entryType) {
				case ConstantPoolEntry.CONSTANT_Integer: push("I"); break;
				case ConstantPoolEntry.CONSTANT_Float: push("F"); break;
				case ConstantPoolEntry.CONSTANT_Double: push2("D"); break;
				case ConstantPoolEntry.CONSTANT_Long: push2("J"); break;
				case ConstantPoolEntry.CONSTANT_String: push("Ljava/lang/String;"); break;
				case ConstantPoolEntry.CONSTANT_Class: push("Ljava/lang/Class;"); break;
				// Any other constant kind pushes a single slot typed V.
				default: push("V"); break;
			}
			break;
		case Opcodes.IALOAD:
			// Array loads pop the index, then the array reference, then push the element type.
			pop().pop().push("I"); break;
		case Opcodes.LALOAD:
			pop().pop().push2("J"); break;
		case Opcodes.FALOAD:
			pop().pop().push("F"); break;
		case Opcodes.DALOAD:
			pop().pop().push2("D"); break;
		case Opcodes.AALOAD:
			pop().pop().push("Ljava/lang/Object;"); break;
		case Opcodes.BALOAD:
			pop().pop().push("B"); break;
		case Opcodes.CALOAD:
			pop().pop().push("C"); break;
		case Opcodes.SALOAD:
			pop().pop().push("S"); break;
		case Opcodes.ISTORE:
		case Opcodes.ISTORE_0:
		case Opcodes.ISTORE_1:
		case Opcodes.ISTORE_2:
		case Opcodes.ISTORE_3:
		case Opcodes.FSTORE:
		case Opcodes.FSTORE_0:
		case Opcodes.FSTORE_1:
		case Opcodes.FSTORE_2:
		case Opcodes.FSTORE_3:
		case Opcodes.ASTORE:
		case Opcodes.ASTORE_0:
		case Opcodes.ASTORE_1:
		case Opcodes.ASTORE_2:
		case Opcodes.ASTORE_3:
		case Opcodes.POP:
		case Opcodes.MONITORENTER:
		case Opcodes.MONITOREXIT:
		case 310:
		case 312:
		case 314:
			pop();
			break;
		case Opcodes.LSTORE:
		case Opcodes.LSTORE_0:
		case Opcodes.LSTORE_1:
		case Opcodes.LSTORE_2:
		case Opcodes.LSTORE_3:
		case Opcodes.DSTORE:
		case Opcodes.DSTORE_0:
		case Opcodes.DSTORE_1:
		case Opcodes.DSTORE_2:
		case Opcodes.DSTORE_3:
		case Opcodes.POP2:
		case 311:
		case 313:
			pop2();
			break;
		case Opcodes.BASTORE:
		case Opcodes.CASTORE:
		case Opcodes.SASTORE:
		case Opcodes.FASTORE:
		case Opcodes.AASTORE:
		case Opcodes.IASTORE:
			pop().pop().pop();
			break;
		case Opcodes.LASTORE:
		case Opcodes.DASTORE:
			// Pops value, index and array: LASTORE records offsets 0, 2, 3, which reverse to [3,
			// 2, 0], so array, index, value.
			pop2().pop().pop();
			break;
		case Opcodes.DUP:
		{
			// Slots are read before popping and pushed back with their own source bcis and types,
			// so the copies still point at the instruction that produced the value rather than at
			// the DUP.
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			pop().push(top1, types1).push(top1, types1);
		}			
			break;
		case Opcodes.DUP_X1:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			// Rebuilds v2 v1 (v1 on top) as v1 v2 v1.
			pop().pop().push(top1, types1).push(top2, types2).push(top1, types1);
		}			
			break;
		case Opcodes.DUP_X2:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			int[] top3 = stack.get(2);
			StackType[] types3 = stack.getTypes(2);
			pop().pop().pop().push(top1, types1).push(top3, types3).push(top2, types2).push(top1, types1);
		}	
			break;
		case Opcodes.DUP2:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			// Copies the top two slots, which is one long or double or two single-slot values.
			pop2().push(top2, types2).push(top1, types1).push(top2, types2).push(top1, types1);
		}			
			break;
		case Opcodes.DUP2_X1:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			int[] top3 = stack.get(2);
			StackType[] types3 = stack.getTypes(2);
			pop2().pop().push(top2, types2).push(top1, types1).push(top3, types3).push(top2, types2).push(top1, types1);
		}	
			break;
		case Opcodes.DUP2_X2:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			int[] top3 = stack.get(2);
			StackType[] types3 = stack.getTypes(2);
			int[] top4 = stack.get(3);
			StackType[] types4 = stack.getTypes(3);
			pop2().pop().pop().push(top2, types2).push(top1, types1).push(top4, types4).push(top3, types3).push(top2, types2).push(top1, types1);
		}			
			break;
		case Opcodes.SWAP:
		{
			int[] top1 = stack.get(0);
			StackType[] types1 = stack.getTypes(0);
			int[] top2 = stack.get(1);
			StackType[] types2 = stack.getTypes(1);
			pop().pop().push(top1, types1).push(top2, types2);
		}
			break;
		case Opcodes.IADD:
		case Opcodes.ISUB:
		case Opcodes.IMUL:
		case Opcodes.IDIV:
		case Opcodes.IREM:
		case Opcodes.ISHL:
		case Opcodes.ISHR:
		case Opcodes.IUSHR:
		case Opcodes.IAND:
		case Opcodes.IOR:
		case Opcodes.IXOR:
			pop().pop().push("I"); break;
		case Opcodes.LADD:
		case Opcodes.LSUB:
		case Opcodes.LMUL:
		case Opcodes.LDIV:
		case Opcodes.LREM:
		case Opcodes.LAND:
		case Opcodes.LOR:
		case Opcodes.LXOR:
			pop2().pop2().push2("J"); break;
		case Opcodes.LSHL:
		case Opcodes.LSHR:
		case Opcodes.LUSHR:
			// int shift amount on top of the long value
			pop().pop2().push2("J"); break;
		case Opcodes.FADD:
		case Opcodes.FSUB:
		case Opcodes.FMUL:
		case Opcodes.FDIV:
		case Opcodes.FREM:
			pop().pop().push("F"); break;
		case Opcodes.DADD:
		case Opcodes.DSUB:
		case Opcodes.DMUL:
		case Opcodes.DDIV:
		case Opcodes.DREM:
			pop2().pop2().push2("D"); break;
		case Opcodes.INEG:
			pop().push("I"); break;
		case Opcodes.LNEG:
			pop2().push2("J"); break;
		case Opcodes.FNEG:
			pop().push("F"); break;
		case Opcodes.DNEG:
			pop2().push2("D"); break;
		case Opcodes.IINC:
			// IINC changes a local only; the stack passes through unchanged.
			break;
		case Opcodes.I2L:
			pop().push2("J"); break;
		case Opcodes.I2F:
			pop().push("F"); break;
		case Opcodes.I2D:
			pop().push2("D"); break;
		case Opcodes.L2I:
		case Opcodes.D2I:
			pop2().push("I"); break;
		case Opcodes.L2F:
			pop2().push("F"); break;
		case Opcodes.L2D:
			pop2().push2("D"); break;
		case Opcodes.F2I:
			pop().push("I"); break;
		case Opcodes.F2L:
			pop().push2("J"); break;
		case Opcodes.F2D:
			pop().push2("D"); break;
		case Opcodes.D2L:
			pop2().push2("J"); break;
		case Opcodes.D2F:
			pop2().push("F"); break;
		case Opcodes.I2B:
			pop().push("B"); break;
		case Opcodes.I2C:
			pop().push("C"); break;
		case Opcodes.I2S:
			pop().push("S"); break;
		case Opcodes.LCMP:
		case Opcodes.DCMPL:
		case Opcodes.DCMPG:
			pop2().pop2().push("I"); break;
		case Opcodes.FCMPL:
		case Opcodes.FCMPG:
			pop().pop().push("I"); break;
		case Opcodes.IFEQ:
		case Opcodes.IFNE:
		case Opcodes.IFLT:
		case Opcodes.IFGE:
		case Opcodes.IFGT:
		case Opcodes.IFLE:
		case Opcodes.IFNULL:
		case Opcodes.IFNONNULL:
			pop();
			// Branch offsets are signed and relative to the branch's own bci: IFEQ at 10 with
			// offset -6 adds destination 4.
			destinations.add(currentBci + reader.readInt16());
			break;
		case Opcodes.IF_ICMPEQ:
		case Opcodes.IF_ICMPNE:
		case Opcodes.IF_ICMPLT:
		case Opcodes.IF_ICMPGE:
		case Opcodes.IF_ICMPGT:
		case Opcodes.IF_ICMPLE:
		case Opcodes.IF_ACMPEQ:
		case Opcodes.IF_ACMPNE:
			pop().pop();
			destinations.add(currentBci + reader.readInt16());
			break;
		case Opcodes.GOTO:
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci + reader.readInt16());
			break;
		case Opcodes.JSR:
		{
			// The following instruction is seeded with the stack from before the return-address
			// push, merged with any existing entry, because RET records no destinations and that
			// instruction would otherwise never get a stack.
			stacks.put(currentBci + len, stack.merge(stacks.get(currentBci + len)));
			push("V");
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci + reader.readInt16());
		}
			break;
		case Opcodes.RET:
		case Opcodes.RETURN:
		case 425:
			// No destinations, so nothing is merged onward and the successor list is empty.
			destinations = new ArrayList<Integer>();
			break;
		case Opcodes.TABLESWITCH:
		{
			pop();
			// Operands start at the next multiple of 4 in the code array: pos 5 gives 8, so 3
			// padding bytes are skipped, and pos 8 stays 8.
			int startPos = (pos + 3) & ~3;
			reader.skip(startPos - pos);
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci+reader.readInt32()); // Default
			int low = reader.readInt32();
			int high = reader.readInt32();
			// One target per value from low to high inclusive: low 0 and high 2 give three targets
			// plus the default.
			for (int i = low; i <= high; i++) {
				destinations.add(currentBci+reader.readInt32());
			}
		}
			break;
		case Opcodes.LOOKUPSWITCH:
		{
			pop();
			int startPos = (pos + 3) & ~3;
			reader.skip(startPos - pos);
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci+reader.readInt32()); // Default
			int nrOfCases = reader.readInt32();
			for (int i = 0; i < nrOfCases; i++) {
				// Each pair holds a match value, which is skipped, and an offset, which is kept.
				reader.skip(4);
				destinations.add(currentBci+reader.readInt32());
			}
		}
			break;
		case Opcodes.IRETURN:
		case Opcodes.FRETURN:
		case Opcodes.ARETURN:
		// A throw ends the path here; handler entries come only from the exception table seeding
		// in the constructor.
		case Opcodes.ATHROW:
			pop();
			destinations = new ArrayList<Integer>();
			break;
		case Opcodes.LRETURN:
		case Opcodes.DRETURN:
			pop2();
			destinations = new ArrayList<Integer>();
			break;
		case Opcodes.GETFIELD:
		case Opcodes.GETSTATIC:
			cpIndex = reader.readUint16();
			// The field's type descriptor decides between one slot and two.
			type = method.getCpEntry(cpIndex).getReferenceType();
			if (byteCode == Opcodes.GETFIELD) {
				pop();
			}
			if ("J".equals(type) || "D".equals(type)) {
				push2(type);
			} else {
				push(type);
			}
			break;
		case Opcodes.PUTSTATIC:
		case Opcodes.PUTFIELD:
			cpIndex = reader.readUint16();
			// The value is popped first, then for PUTFIELD the object reference beneath it.
			type = method.getCpEntry(cpIndex).getReferenceType();
			if ("J".equals(type) || "D".equals(type)) {
				pop2();
			} else {
				pop();
			}
			if (byteCode == Opcodes.PUTFIELD) {
				pop();
			}
			break;
		case Opcodes.INVOKEVIRTUAL:
		case Opcodes.INVOKESPECIAL:
		case Opcodes.INVOKESTATIC:
		case Opcodes.INVOKEINTERFACE:
		case Opcodes.INVOKEDYNAMIC:
			cpIndex = reader.readUint16();
			String signature = method.getCpEntry(cpIndex).getReferenceType();
			// Argument descriptors are the text between '(' and ')'.
			String arguments = signature.substring(1, signature.indexOf(')'));
			char[] argChars = arguments.toCharArray();

			boolean inArray = false, inObject = false;
			ArrayList<Boolean> pops = new ArrayList<Boolean>();
			// Builds one entry per argument, true for a two-slot long or double; for
			// (I[JLjava/lang/String;D)V it gives false, false, false, true, since capitals inside
			// a class name are ignored while inObject is set.
			for (char c: argChars) {
				switch (c) {
				case '[':
					inArray = true;
					break;
				case 'L':
					inObject = true;
					break;
				case 'Z':
				case 'B':
				case 'C':
				case 'S':
				case 'I':
				case 'F':
					if (!inArray && !inObject) pops.add(false);
					if (inArray && !inObject) {
						pops.add(false);
						inArray = false;
					}
					break;
				case 'J':
				case 'D':
					if (!inArray && !inObject) pops.add(true);
					if (inArray && !inObject) {
						pops.add(false);
						inArray = false;
					}
					break;
				case ';':
					pops.add(false);
					inArray = inObject = false;
					break;
				}
			}
			// The last argument is on top, so the list is popped from its end: pop2 for the D,
			// then three single pops.
			for (int i = pops.size() - 1; i >= 0; i--) {
				if (pops.get(i)) {
					pop2();
				} else {
					pop();
				}
			}
			// Every other invoke also pops the receiver beneath the arguments.
			if (byteCode != Opcodes.INVOKESTATIC && byteCode != Opcodes.INVOKEDYNAMIC) {
				pop();
			}

			// For (I)J the return type J gets two slots; V pushes nothing.
			String returnType = signature.substring(signature.indexOf(')') + 1, signature.length());
			if ("J".equals(returnType) || "D".equals(returnType)) {
				push2(returnType);
			} else {
				if (!"V".equals(returnType)) {
					push(returnType);
				}
			}
			break;
		case Opcodes.NEW:
			cpIndex = reader.readUint16();
			push(method.getCpEntry(cpIndex).asFieldDescriptor());
			break;
		case Opcodes.NEWARRAY:
			pop().push(ByteCode.getTypeForNewArray(reader.readInt8()));
			break;
		case Opcodes.ANEWARRAY:
			cpIndex = reader.readUint16();
			ConstantPoolEntry cls = method.getCpEntry(cpIndex);
			if (cls.getString().startsWith("[")) {
				pop().push("[" + cls.getString());
			} else {
				pop().push("[L" + cls.getString() + ";");
			}
			break;
		case Opcodes.ARRAYLENGTH:
			pop().push("I"); break;
		case Opcodes.CHECKCAST:
			cpIndex = reader.readUint16();
			pop().push(method.getCpEntry(cpIndex).asFieldDescriptor());
			break;
		case Opcodes.INSTANCEOF:
			pop().push("Z");
			break;
		case Opcodes.MULTIANEWARRAY:
			reader.skip(2);
			// Pops one count per dimension: 3 dimensions give dim 2 and pops for i = 2, 1, 0.
			int dim = reader.readUint8() - 1;
			for (int i = dim; i >= 0; i--) {
				pop();
			}
			push("[Ljava.lang.Object;");
			break;
		case Opcodes.GOTO_W:
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci + reader.readInt32());
			break;
		case Opcodes.JSR_W:
		{
			stacks.put(currentBci + len, stack.merge(stacks.get(currentBci + len)));
			push("V");
			destinations = new ArrayList<Integer>();
			destinations.add(currentBci + reader.readInt32());
		}
			break;
		default:
			// Unknown opcodes abort the whole construction.
			throw new RuntimeException("Unknown byte code "+byteCode);
		}

		// Overwritten on each run, so only the latest pass's destinations remain.
		tos.put(bci, destinations);

		for (int destBci: destinations) {
			// A self-jump adds no predecessor entry and no merge, since its own entry stack is the
			// one being read.
			if (destBci == currentBci) continue;
			ArrayList<Integer> currFroms;
			if (!froms.containsKey(destBci)) {
				currFroms = new ArrayList<Integer>(1);
				froms.put(destBci, currFroms);
			} else {
				currFroms = froms.get(destBci);
			}
			if (!currFroms.contains(bci)) {
				currFroms.add(bci);
			}
			TrackingStack originalStack = stacks.get(destBci);
			TrackingStack mergedStack = stack;

			if (originalStack != null) {
				// When the merge grows an already known stack, instructions simulated earlier from
				// the smaller stack are stale, so a rescan is requested.
				mergedStack = originalStack.merge(stack);
				if (mergedStack.isBiggerThan(originalStack)) {
					needsRescan = true;
				}
			}

			// Also mark jump targets to a different area than the instruction after our byte code
			if (destBci != bci + len) {
				// Marked whenever the destination is not the next instruction, including switch
				// defaults and conditional branch targets.
				jumpTargets.add(destBci);
			}

			if (debug) System.out.println(currentBci+"->"+destBci+": Stack size "+mergedStack.size() + " " + mergedStack);
			// Stores the merged stack, or the working stack itself when the destination had no
			// entry yet.
			stacks.put(destBci, mergedStack);
		}
		if (args.size() > 1) {
			// We have to reverse the list as we pop'ed values from the stack in the reverse usage order
			Collections.reverse(args);
		}
		// Taken after the switch, so it counts pushes such as the JSR return address.
		stackSizes.put(bci, stack.size());
		usedArgs.put(currentBci, new ArrayList<Integer>(args));

		return true;
	}

	private TrackingStackCreator push2(String type) {
		// A long or double takes two slots, both attributed to currentBci.
		stack = stack.push2(currentBci, new StackType(type));
		return this;
	}

	private TrackingStackCreator push(String type) {
		stack = stack.push(currentBci, new StackType(type));
		return this;
	}

	private TrackingStackCreator push(int[] bcis, StackType[] types) {
		stack = stack.push(bcis, types);
		return this;
	}

	private TrackingStackCreator pop2() {
		stack = stack.pop(2);
		// A two-slot value records one offset and advances by two: LSHL pops 0, then the long at
		// 1, giving [1, 0] after reversal.
		args.add(popIndex); popIndex += 2;
		return this;
	}

	private TrackingStackCreator pop() {
		// Records this value's depth in the entry stack before advancing popIndex by one slot.
		stack = stack.pop();
		args.add(popIndex);
		popIndex++;
		return this;
	}
}
