/*
 * Turns one method's bytecode into a tree of Node objects that describe Java statements and
 * expressions. The constructor reads every instruction start and records jump and jsr targets. It
 * also registers side-effect instructions, marks monitor-exit handlers and, when backward jumps
 * exist, classifies loops, continues and breaks. createAST calls createNodes over the whole code,
 * which keeps trying to build a node at each bci from operand nodes found through the
 * TrackingStackCreator. It then merges comparison chains into boolean, ternary, if and loop nodes,
 * and adds synchronized, while(true), jsr and try/catch/finally nodes before placing statements
 * into scopes. The expressions array, indexed by bci, is the shared state that every step reads
 * and overwrites.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.AnnotatedPrintStreamImpl;
import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ByteCodeReader;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
import com.sap.jvm.debugging.impl.decompiler.ControlFlowAnalyzer;
import com.sap.jvm.debugging.impl.decompiler.ExceptionTableEntry;
import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.util.SignatureHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves one MethodInfo. The constructor fills every per-bci array and every loop set
 * before any node is built, and createNodes then consults them while filling expressions.
 */
public class ASTBuilder {
    
    // the decompiled method and its analyzers
    private final MethodInfo method;
    /**
     * Supplies, per bci, the tracked operand stack, whose slots hold the bcis that produced each
     * value, plus the operand positions an instruction uses. Every operand lookup in this class
     * goes through it.
     */
    private final TrackingStackCreator tsc;
    /**
     * Answers successor and predecessor queries for single bcis and bci ranges. It is used to find
     * jsr subroutine extents, switch case exits and the entry and exit points of loops.
     */
    private final ControlFlowAnalyzer cfa;

    // AST
    private final Node[] expressions;

    // debugging, set to true if more verbose output is needed
    private final boolean debug;

    // the byte code and instruction length per bci
    private final int[] byteCodes;
    /**
     * byteCodes holds -1 at every operand byte, so only instruction starts carry an opcode;
     * getNextBci, getPrevBci and the scans in createNodes rely on this to skip operand bytes. lens
     * is meaningful only at instruction starts.
     */
    private final int[] lens;
    
    // bcis for goto branches, jsr/ret goto branches are excluded
    private final int[] jumpTargetBcis;
    
    // the jump targets of jsr instructions
    private final int[] jsrTargetBcis;
    
    // the instructions that have an effect on other instructions
    private final HashMap<Bcis, ArrayList<Integer>> sideEffectBcis;
    /**
     * sideEffectBcis maps the source bcis of a tracked stack value, wrapped in Bcis, to the
     * instructions registered as side effects on that value that have no node yet.
     * sideEffectSources is the reverse lookup from such an instruction to its source bcis. addNode
     * uses it to move each finished node into sideEffectNodes.
     */
    private final HashMap<Integer, int[]> sideEffectSources;
    
    // the according nodes
    private final HashMap<Bcis, Node> sideEffectNodes;
    
    // the inc/dec instructions after the variable load
    private final HashSet<Integer> postIncBcis;
    
    // special instruction sequences related to class definitions
    private final ByteCodeSequence classSequence1;
    /**
     * Both patterns are matched with matchEnd in createForByteCodeSequences. That method counts on
     * the ldc being the third instruction of the first pattern and the fifth of the second when it
     * reads the class constant.
     */
    private final ByteCodeSequence classSequence2;
    
    // special synchronized exception table entries for the finally block
    private final ByteCodeSequence monitorExitSequence1;
    /**
     * These shapes identify a catch-all handler that releases a monitor and rethrows. The
     * constructor marks such entries as synchronized finally and covers them with NopOp nodes;
     * createSynchronizedBlock then uses them and createTryCatch ignores them.
     */
    private final ByteCodeSequence monitorExitSequence2;
    
    // true if the method has back jumps
    private final boolean hasBackJumps;

    // loop back jump bcis
    private final Set<Integer> whileTrueLoops = new HashSet<>();
    
    // loop context bcis
    private final Set<Integer> whileTrueLoopContinues = new HashSet<>();
    /**
     * Filled only by createLoops, and only when the method has back jumps. Every set holds bcis of
     * jump instructions: the loop-ending back jumps in whileTrueLoops, javacWhileForLoops,
     * eclipseWhileForLoops and doWhileLoops, and the gotos read as continue or break. realTarget
     * and getLargestGoto stop at those gotos, so loop exits are not taken for if/else structure.
     */
    private final Set<Integer> javacWhileForLoops = new HashSet<>();
    private final Set<Integer> javacLoopContinues = new HashSet<>();
    private final Set<Integer> eclipseWhileForLoops = new HashSet<>();
    private final Set<Integer> eclipseLoopContinues = new HashSet<>();
    private final Set<Integer> doWhileLoops = new HashSet<>();
    private final Set<Integer> loopBreaks = new HashSet<>();

    /**
     * Creates an AST builder instance for the given method.
     */
    public ASTBuilder(MethodInfo method, boolean debug) {
        this.method = method;
        this.debug = debug;
        // All four arrays are sized to the code length, so any bci, including an operand byte, can
        // index them directly.
        this.byteCodes = new int[method.getCode().length];
        this.lens = new int[method.getCode().length];
        this.jumpTargetBcis = new int[method.getCode().length];
        this.jsrTargetBcis = new int[method.getCode().length];
        // -1 means 'operand byte' in byteCodes and 'no jump here' in the two target arrays; the
        // loop below overwrites only instruction starts.
        Arrays.fill(byteCodes, -1);
        Arrays.fill(jumpTargetBcis, -1);
        Arrays.fill(jsrTargetBcis, -1);
        // expressions is indexed by bci and holds the latest node created for the instruction
        // starting there. Later passes overwrite slots, for example with NopOp wrappers, loop
        // nodes or try nodes, so a slot shows the last node placed at that bci.
        this.expressions = new Node[method.getCode().length];
        
        if (debug) {
            System.out.println(method.name + SignatureHelper.toExternalSignature(method.signature) + ":");
        }
        
        // precompute the byte codes and their instruction lengths
        boolean tmpBackJump = false;
        // bci advances by lens[bci] at the end of the body, so only instruction starts are visited
        // and decoded.
        for (int bci = 0; bci < method.getCode().length;) {
            byteCodes[bci] = ByteCode.getByteCode(bci, method);
            lens[bci] = ByteCode.getSize(bci, method);
            if (ByteCode.isJump(byteCodes[bci])) {
                // jsr targets are kept apart, so subroutine calls never count as back jumps;
                // createLoops reads only jumpTargetBcis.
                if (byteCodes[bci] == 0xa8 /* jsr */ || byteCodes[bci] == 0xc9 /* jsr_w */) {
                    jsrTargetBcis[bci] = bci + ByteCode.getJumpOffset(byteCodes[bci], new ByteCodeReader(method.getCode(), bci));
                } else {
                    jumpTargetBcis[bci] = bci + ByteCode.getJumpOffset(byteCodes[bci], new ByteCodeReader(method.getCode(), bci));
                    // A single jump target below its own bci is enough to run createLoops later.
                    // For example, a goto at 40 with offset -30 targets 10 and sets the flag.
                    if (jumpTargetBcis[bci] < bci) {
                        tmpBackJump = true;
                    }
                }
            }
            
            if (debug) {
                String parameter = "";
                if (byteCodes[bci] == 0xaa) {
                    // tableswitch
                    int startOffset = ((bci + 4) / 4) * 4;
                    // Switch operands start at the next multiple of four after the opcode. For bci
                    // 5 this gives (9 / 4) * 4 = 8, skipping two padding bytes; for bci 4 it also
                    // gives 8, skipping three.
                    ByteCodeReader reader = new ByteCodeReader(method.getCode(), startOffset);
                    int defaultOffset = reader.readInt32();
                    int low = reader.readInt32();
                    int high = reader.readInt32();
                    StringBuilder buffer = new StringBuilder();
                    buffer.append('[').append(low).append("..").append(high).append("] ");
                    // Entries run from low to high inclusive, so there are high - low + 1 offsets,
                    // each relative to the switch's own bci; low 3 and high 5 give three entries
                    // labelled 3, 4 and 5.
                    for (int i = 0; i < high - low + 1; i++) {
                        int target = reader.readInt32();
                        buffer.append(low + i).append(':').append(bci + target).append(' ');
                    }
                    buffer.append("default:").append(bci + defaultOffset);
                    parameter = buffer.toString();
                } else if (byteCodes[bci] == 0xab) {
                    // lookupswitch
                    int startOffset = ((bci + 4) / 4) * 4;
                    ByteCodeReader reader = new ByteCodeReader(method.getCode(), startOffset);
                    int defaultOffset = reader.readInt32();
                    int pairs = reader.readInt32();
                    StringBuilder buffer = new StringBuilder();
                    buffer.append('[').append(pairs).append("] ");
                    for (int i = 0; i < pairs; i++) {
                        int match = reader.readInt32();
                        int target = reader.readInt32();
                        buffer.append(match).append(':').append(bci + target).append(' ');
                    }
                    buffer.append("default:").append(bci + defaultOffset);
                    parameter = buffer.toString();
                } else {
                    // For all other instructions the operand bytes are gathered big-endian into
                    // param. A few opcodes split their operands into several printed numbers at
                    // fixed byte positions.
                    int startParam = bci + ByteCode.getByteCodeParameterOffset(byteCodes[bci]);
                    int param = 0;
                    for (int i = startParam; i < bci + lens[bci]; i++) {
                        // For iinc the first operand byte is the slot. Once the next byte is
                        // reached that slot is printed and param restarts, so the increment byte
                        // is printed last; the non-optimized form does the same after its two-byte
                        // slot.
                        if (byteCodes[bci] == 0x84 && i >= startParam + 1) {
                            parameter += "#" + Integer.toString(param);
                            param = 0;
                        } else if (byteCodes[bci] == 0x184 && i == startParam + 2) {
                            parameter += "#" + Integer.toString(param);
                            param = 0;
                        } else if (byteCodes[bci] == 0xba && i >= startParam + 2) {
                            break;
                        } else if (byteCodes[bci] == 0xb9 && i >= startParam + 2) {
                            if (i > startParam + 2) {
                                break;
                            }
                            parameter += "#" + Integer.toString(param) + ": \"" + method.getCpEntry(param).toString() + "\"";
                            param = 0;
                        } else if (byteCodes[bci] == 0xc5 && i >= startParam + 2) {
                            parameter += "#" + Integer.toString(param) + ": \"" + method.getCpEntry(param).toString() + "\"";
                            param = 0;
                        }    
                        param = (param << 8) | (method.getCode()[i] &0xff);
                    }
                    // Instructions without operand bytes print nothing. A branch operand is
                    // sign-extended as 16 bits and shown as an absolute target: bci 12 with bytes
                    // 00 10 prints 28, and with bytes FF F6 it prints 2.
                    if (startParam < bci + lens[bci]) {
                        if (ByteCode.hasOffsetParameter(byteCodes[bci])) {
                            int target = bci + (short) param;
                            parameter += Integer.toString(target);
                        } else {
                            parameter += "#" + Integer.toString(param);
                            // The two opcodes that already printed their constant pool entry
                            // inside the loop are excluded, so the entry is not printed twice.
                            if (ByteCode.hasConstantPoolParameter(byteCodes[bci]) && byteCodes[bci] != 0xb9 && byteCodes[bci] != 0xC5) {
                                parameter += ": \"" + method.getCpEntry(param).toString() + "\"";
                            }
                        }
                    }
                }
                System.out.format("%4d  %-20s  %s", bci, ByteCode.getName(byteCodes[bci]), parameter);
                System.out.println();
            }
            
            bci += lens[bci];
        }
        this.hasBackJumps = tmpBackJump;
        
        // create a local tracking stack creator instance
        this.tsc = new TrackingStackCreator(method, debug);
        
        // determine the side effect bcis
        this.sideEffectBcis = new HashMap<>();
        this.sideEffectNodes = new HashMap<>();
        this.sideEffectSources = new HashMap<>();
        this.postIncBcis = new HashSet<>();
        // Must run after tsc is created, since it reads tracked stacks. It must also come before
        // any node creation, because getFullyDefined and addNode consult the maps it fills.
        createSideEffectBcis();
        
        // create special instruction sequences related to class definitions
        this.classSequence1 = new ByteCodeSequence("getstatic", "ifnonnull", "ldc(_w)?", "invokestatic", "dup", "putstatic", "goto(_w)?", "getstatic");
        this.classSequence2 = new ByteCodeSequence("getstatic", "dup", "ifnonnull", "pop", "ldc(_w)?", "invokestatic", "dup", "putstatic", "goto(_w)?", "new", "dup_x1", "swap", "invokevirtual", "invokespecial", "athrow");

        // create special synchronized exception table entries for the finally block
        this.monitorExitSequence1 = new ByteCodeSequence("astore.*", "aload.*", "monitorexit", "aload.*", "athrow");
        this.monitorExitSequence2 = new ByteCodeSequence("aload.*", "monitorexit", "athrow");
        
        // loop over exception table entries, check for monitorexit
        for (ExceptionTableEntry entry : method.getExceptionTable()) {
            if (debug) {
                System.out.print("Exception table entry: start=" + entry.getStart() + ", end=" + entry.getEnd() + ", target=" + entry.getTarget() +
                        ", type=" + (entry.getType() != null ? entry.getType() : "any"));
            }
            // Only catch-all entries can be monitor-exit handlers. Marking them here lets
            // createSynchronizedBlock find a block's end and lets createTryCatch skip them.
            if (entry.getType() == null) {
                int start = entry.getTarget();
                // matchEnd returns its start bci when the sequence does not match, so any other
                // result means the handler matches at least one of the two monitor-exit shapes.
                if (monitorExitSequence1.matchEnd(byteCodes, lens, start) != start || monitorExitSequence2.matchEnd(byteCodes, lens, start) != start) {
                    entry.setSynchronizedFinally();
                    int end = start;
                    // Both shapes end in athrow, so this scan always stops inside them. The length
                    // of the athrow is added after the loop, and the whole handler becomes NopOp
                    // nodes; createNodes only tries empty slots, so it never builds statements
                    // there.
                    while (byteCodes[end] != 0xbf) { // athrow
                        end += lens[end];
                    }
                    end += lens[end];
                    getCover(start, end);
                    if (debug) {
                        System.out.print(" monitor exit");
                    }
                } else {
                    if (debug) {
                        System.out.print(" finally");
                    }
                }
            }
            if (debug) {
                System.out.println();
            }
        }
        
        // create a local control flow analyzer instance
        this.cfa = new ControlFlowAnalyzer(method, debug);
        
        // Without a backward non-jsr jump all loop sets stay empty, and the loop-related checks
        // elsewhere find nothing.
        if (hasBackJumps) {
            createLoops();
        }
    }
    
    /**
     * Determines all bcis that have a side effect on other instructions.
     */
    private void createSideEffectBcis() {
        // Decides for each instruction whether it affects a stack value that another instruction
        // still uses. This covers stores that leave values on the stack, constructor calls on an
        // object created by new, and iinc next to a load of the same slot. getFullyDefined holds
        // back the users of such a value until the side-effect instruction has its own node.
        for (int i = 0; i < method.getCode().length; i += lens[i]) {
            int iincSlot = -1;
            boolean isStore = false;
            
            switch (byteCodes[i]) {
            
            // stores
            case 0x36: // istore
            case 0x37: // lstore
            case 0x38: // fstore
            case 0x39: // dstore
            case 0x3a: // astore
            case 0x3b: // istore_0
            case 0x3c: // istore_1
            case 0x3d: // istore_2
            case 0x3e: // istore_3
            case 0x3f: // lstore_0
            case 0x40: // lstore_1
            case 0x41: // lstore_2
            case 0x42: // lstore_3
            case 0x43: // fstore_0
            case 0x44: // fstore_1
            case 0x45: // fstore_2
            case 0x46: // fstore_3
            case 0x47: // dstore_0
            case 0x48: // dstore_1
            case 0x49: // dstore_2
            case 0x4a: // dstore_3
            case 0x4b: // astore_0
            case 0x4c: // astore_1
            case 0x4d: // astore_2
            case 0x4e: // astore_3
            case 0x4f: // iastore
            case 0x50: // lastore
            case 0x51: // fastore
            case 0x52: // dastore
            case 0x53: // aastore
            case 0x54: // bastore
            case 0x55: // castore
            case 0x56: // sastore
                    // putstatic, putfield
            case 0xb3: // putstatic
            case 0xb5: // putfield
                    // non-optimized local variable stores
            case 0x136: // non-optimized istore
            case 0x137: // non-optimized lstore
            case 0x138: // non-optimized fstore
            case 0x139: // non-optimized dstore
            case 0x13a: // non-optimized astore
                // Marking is not enough: after the switch a store counts only if values remain on
                // the stack after it.
                isStore = true;
                break;
                
            // iinc
            case (0x84): // iinc
                ByteCodeReader reader = new ByteCodeReader(method.getCode(), i + 1);
                iincSlot = reader.readUint8();
                break;
                
            // non-optimized iinc
            case (0x184): // iinc
                reader = new ByteCodeReader(method.getCode(), i + 2);
                iincSlot = reader.readUint16();
                break;
                
            // constructor invocations
            case 0xb7: // invokespecial
                // Only calls that leave something on the stack are considered. The tracked value
                // at index nextTos - 1 must originate at a new instruction (0xbb) for the call to
                // be registered.
                if (tsc.getStackSizeAfterInstruction(i) > 0) {
                    reader = new ByteCodeReader(method.getCode(), i + 1);
                    int cpSlot = reader.readUint16();
                    String name = method.getCpEntry(cpSlot).getReferenceName();
                    if (name.equals("<init>")) {
                        // only constructor calls on a 'new' object are side effects
                        int nextTos = tsc.getStack(i).size() - tsc.getStackSizeAfterInstruction(i);
                        int[] stack = tsc.getStack(i).get(nextTos - 1);
                        if (byteCodes[stack[0]] == 0xbb /* new */) {
                            addSideEffect(i, i, nextTos);
                        }
                    }
                }
            default:
                break;
            }
            
            // iinc does not use the stack, so its effect is tied to an adjacent load of the same
            // slot. A load right after it is treated as ++x and a load right before it as x++.
            if (iincSlot >= 0) {
                // check if iinc is combined with a load, handle said load as side effect
                int nextBci = getNextBci(i);
                // A load that is a jump target can be reached without passing the iinc, so it is
                // not paired. The pairing registers slot 0 of the tracked stack at the instruction
                // after the load.
                if (!tsc.isJumpTarget(nextBci)) {
                    LocalVarValueOp op = getLocalVariableValueOp(nextBci);
                    if (op != null && op.getSlot() == iincSlot) {
                        addSideEffect(i, getNextBci(nextBci), 0);
                        continue;
                    }
                }
                // the iinc is a post increment
                if (i > 0) {
                    // Reached only when the following load did not match, and only for i > 0, so
                    // getPrevBci always finds an earlier instruction. Example: iload_1 at 8 and
                    // iinc 1 1 at 9 make 9 a post increment.
                    int prevBci = getPrevBci(i);
                    LocalVarValueOp op = getLocalVariableValueOp(prevBci);
                    if (op != null && op.getSlot() == iincSlot) {
                        addSideEffect(i, i, 0);
                        postIncBcis.add(i);
                        continue;
                    }
                }
            }
            
            // Example: an istore_1 after a dup sees 2 tracked slots before and 1 after, so nextTos
            // = 2 - 1 = 1 and the value at index 1 of that stack gets the side effect.
            if (isStore && tsc.getStackSizeAfterInstruction(i) > 0) {
                // add side effect everywhere
                int nextTos = tsc.getStack(i).size() - tsc.getStackSizeAfterInstruction(i);
                addSideEffect(i, i, nextTos);
            }
        }
    }
    
    /**
     * Defines the bci 'bci' as side effect for the stack slot 'slot' at 'sideEffectBci'.
     */
    private void addSideEffect(int bci, int sideEffectBci, int slot) {
        // sideEffectBci and slot pick the tracked stack value, and its source bcis form the key.
        // Several instructions may share one key; createSideEffectBcis walks forward, so they are
        // appended in ascending bci order and getFullyDefined compares against the first. The list
        // is put back even when it already existed.
        int[] sourceBcis = tsc.getStack(sideEffectBci).get(slot);
        assert sourceBcis.length >= 1;
        ArrayList<Integer> sideEffectList = sideEffectBcis.get(new Bcis(sourceBcis));
        if (sideEffectList == null) {
            sideEffectList = new ArrayList<Integer>();
        }
        if (debug) {
            System.out.println("Added side effect source " + bci + " for " + Arrays.toString(sourceBcis));
        }
        sideEffectList.add(bci);
        sideEffectBcis.put(new Bcis(sourceBcis), sideEffectList);
        sideEffectSources.put(bci, sourceBcis);
    }
    
    /**
     * Returns the first bci after the bci 'bci'.
     */
    private int getNextBci(int bci) {
        // Skips operand bytes, which hold -1 in byteCodes, to reach the next instruction start.
        // bci must not be the last instruction.
        int nextBci = bci + 1;
        while (byteCodes[nextBci] == -1) {
            nextBci++;
        }
        return nextBci;
    }
    
    /**
     * Returns the first bci before the bci 'bci'.
     */
    private int getPrevBci(int bci) {
        // Walks back over operand bytes to the start of the previous instruction. bci must be
        // greater than 0, which every caller either checks or knows.
        int prevBci = bci - 1;
        while (byteCodes[prevBci] == -1) {
            prevBci--;
        }
        return prevBci;
    }
    
    /**
     * Returns a LocalVarValueOp reflecting the optimized and non-optimized variable loads.
     */
    private LocalVarValueOp getLocalVariableValueOp(int bci) {
        // Returns null for every instruction that is not a local variable load, and callers use
        // that as their 'is it a load' test. Only int and reference loads carry a
        // LocalVariableTableEntry looked up at this bci; long, float and double loads get null.
        // The reader starts after the opcode, so the non-optimized forms read a two-byte slot.
        int byteCode = byteCodes[bci];
        LocalVarValueOp exp = null;
        ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + ByteCode.getByteCodeParameterOffset(byteCode));
        switch (byteCode) {
        case (0x15): // iload
        case (0x115): // non-optimized iload
            int slot = byteCode == 0x15 ? reader.readUint8() : reader.readUint16();
            exp = new LocalVarValueOp(method.getVariableEntry(bci, slot), new Type("I"), slot);
            break;
        case (0x16): // lload
        case (0x116): // non-optimized lload
            slot = byteCode == 0x16 ? reader.readUint8() : reader.readUint16();
            exp = new LocalVarValueOp(null, new Type("J"), slot);
            break;
        case (0x17): // fload
        case (0x117): // non-optimized fload
            slot = byteCode == 0x17 ? reader.readUint8() : reader.readUint16();
            exp = new LocalVarValueOp(null, new Type("F"), slot);
            break;
        case (0x18): // dload
        case (0x118): // non-optimized dload
            slot = byteCode == 0x18 ? reader.readUint8() : reader.readUint16();
            exp = new LocalVarValueOp(null, new Type("D"), slot);
            break;
        case (0x19): // aload
        case (0x119): // non-optimized aload
            slot = byteCode == 0x19 ? reader.readUint8() : reader.readUint16();
            exp = new LocalVarValueOp(method.getVariableEntry(bci, slot), new Type("Ljava/lang/Object;"), slot);
            break;
        case (0x1a): // iload_0
        case (0x1b): // iload_1
        case (0x1c): // iload_2
        case (0x1d): // iload_3
            // The implicit slot is the distance from the first opcode of the group; for example,
            // iload_2 gives 0x1c - 0x1a = 2.
            exp = new LocalVarValueOp(method.getVariableEntry(bci, byteCode - 0x1a), new Type("I"), byteCode - 0x1a);
            break;
        case (0x1e): // lload_0
        case (0x1f): // lload_1
        case (0x20): // lload_2
        case (0x21): // lload_3
            exp = new LocalVarValueOp(null, new Type("J"), byteCode - 0x1e);
            break;
        case (0x22): // fload_0
        case (0x23): // fload_1
        case (0x24): // fload_2
        case (0x25): // fload_3
            exp = new LocalVarValueOp(null, new Type("F"), byteCode - 0x22);
            break;
        case (0x26): // dload_0
        case (0x27): // dload_1
        case (0x28): // dload_2
        case (0x29): // dload_3
            exp = new LocalVarValueOp(null, new Type("D"), byteCode - 0x26);
            break;
        case (0x2a): // aload_0
        case (0x2b): // aload_1
        case (0x2c): // aload_2
        case (0x2d): // aload_3
            exp = new LocalVarValueOp(method.getVariableEntry(bci, byteCode - 0x2a), new Type("Ljava/lang/Object;"), byteCode - 0x2a);
            break;
        default:
            break;
        }
        return exp;
    }

    /**
     * Creates all AST nodes in the given bci range.
     */
    public void createNodes(int from, int to) {
        // Runs to a fixpoint. First every empty instruction slot is retried until a pass adds
        // nothing, because a node can only be built once all its operands have nodes. Then
        // comparison chains are merged, and any merge restarts the whole loop, since the merged
        // node can unlock further operands.
        boolean addedNewExpression = true;
        while (addedNewExpression) { // loop until no more new nodes are created
            addedNewExpression = false;
            
            for (int i = from; i < to; i++) { // (re-)check all bcis
                if (expressions[i] == null && byteCodes[i] != -1 && checkForExpression(i)) {
                    addedNewExpression = true;
                    continue;
                }
            }
            if (addedNewExpression) { // bcis were changed, restart checking
                continue;
            }

            // Only root comparison nodes start a chain. After a chain has been handled, scanning
            // resumes at nextBci, the first node after it.
            for (int bci = from; bci < to;) { // early merge of all comparisons
                Node node = expressions[bci];
                if (node != null) {
                    if (node.getRoot() == node && node.getOp() instanceof ComparisonOp) {
                        List<Node> chain = new ArrayList<>();
                        HashSet<Integer> compNodes = new HashSet<>();
                        HashSet<Integer> terminals = new HashSet<>();
                        Node compNode = node;
                        ComparisonOp compOp = (ComparisonOp) node.getOp();
                        boolean failed = false;
                        int nextBci = node.getRoot().getLastBci();
                        nextBci += ByteCode.getSize(nextBci, method);
                        // Collects comparisons that follow one another with only node-less bcis
                        // between them. A target at or before the start of the current comparison
                        // is a backward jump and ends the chain. The exception is the back jumps
                        // recorded in eclipseWhileForLoops or doWhileLoops, which may join.
                        while (!failed) { // collect the chain of directly following comparisons
                            if (compNode.getRoot().getFirstBci() >= compOp.getTargets()[0] &&
                                    !eclipseWhileForLoops.contains(compNode.getBci()) && !doWhileLoops.contains(compNode.getBci())) {
                                // the target jumps outside of the being merged comparison chain, this is a backwards jump
                                failed = true;
                            }
                            if (compNode.getRoot().getFirstBci() >= compOp.getTargets()[1] &&
                                    !eclipseWhileForLoops.contains(compNode.getBci()) && !doWhileLoops.contains(compNode.getBci())) {
                                // the target jumps outside of the being merged comparison chain, this is a backwards jump
                                failed = true;
                            }
                            // A set failed flag makes the while test fail, so a comparison with a
                            // backward target is never added to the chain.
                            if (failed) {
                                continue;
                            }
                            chain.add(compNode);
                            compNodes.add(compNode.getRoot().getFirstBci());
                            nextBci = compNode.getRoot().getLastBci();
                            nextBci += ByteCode.getSize(nextBci, method);
                            // Skips bcis that have no node; the next node found must have a
                            // comparison as its root for the chain to continue.
                            while (nextBci < to && expressions[nextBci] == null) {
                                nextBci += ByteCode.getSize(nextBci, method);
                            }
                            Node nextNode = nextBci >= to ? null : expressions[nextBci];
                            if (nextNode != null) {
                                if (nextNode.getRoot().getOp() instanceof ComparisonOp) {
                                    compNode = nextNode.getRoot();
                                    compOp = (ComparisonOp) compNode.getOp();
                                } else {
                                    failed = true;
                                }
                            } else {
                                failed = true;
                            }
                        }
                        
                        boolean tmpAddedNewExpression = false;
                        // Targets that are not the first bci of any chain member lead out of the
                        // chain; these are the terminals.
                        if (chain.size() > 0) {
                            // now check if in the compare instructions there is a potential start or end point - the outer targets of the instructions
                            for (Node n : chain) {
                                for (int target : ((ComparisonOp) n.getOp()).getTargets()) {
                                    if (!compNodes.contains(target)) {
                                        terminals.add(target);
                                    }
                                }
                            }
                            // In java, a partial boolean statement consists of two bcis as terminals.
                            // We can only handle the case with exactly two terminals.
                            if (terminals.size() == 2) {
                                // terminals is a HashSet, so bci1 and bci2 come in no fixed order,
                                // and both arrangements are tested below.
                                Integer[] terms = terminals.toArray(new Integer[terminals.size()]);
                                int bci1 = terms[0];
                                int bci2 = terms.length > 1 ? terms[1] : 0;
                                int trueTerm = -1;
                                int falseTerm = -1;
                                boolean isBooleanExpression = false; // statement is used as boolean expression
                                // A boolean value shows up as iconst_1 and iconst_0 four bytes
                                // apart, with a goto of offset 4 after the lower one that skips
                                // the other. Example: iconst_1 at 20, goto at 21 landing on 25 and
                                // iconst_0 at 24 give trueTerm 20 and falseTerm 24.
                                if (ByteCode.getByteCode(bci1, method) == 3 && ByteCode.getByteCode(bci2, method) == 4) { // iconst_0, iconst_1 => x
                                    trueTerm = bci2;
                                    falseTerm = bci1;
                                } else if (ByteCode.getByteCode(bci1, method) == 4 && ByteCode.getByteCode(bci2, method) == 3) { // iconst_1, iconst_0 => x
                                    trueTerm = bci1;
                                    falseTerm = bci2;
                                }
                                if (trueTerm != -1 && falseTerm != -1 && Math.abs(bci1 - bci2) == 4) {
                                    if (bci1 < bci2) {
                                        if (ByteCode.getByteCode(bci1 + 1, method) == 0xa7 && (new ByteCodeReader(method.getCode(), bci1 + 2).readInt16() == 4)) {
                                            isBooleanExpression = true;
                                        }
                                    } else {
                                        if (ByteCode.getByteCode(bci2 + 1, method) == 0xa7 && (new ByteCodeReader(method.getCode(), bci2 + 2).readInt16() == 4)) {
                                            isBooleanExpression = true;
                                        }
                                    }
                                }
                                // For every other shape the higher terminal counts as true. The
                                // chain then states when control jumps past the block between the
                                // terminals, which is why the if and loop nodes below use its
                                // negation.
                                if (!isBooleanExpression) {
                                    trueTerm = bci1 < bci2 ? bci2 : bci1;
                                    falseTerm = bci1 < bci2 ? bci1 : bci2;
                                }
                                if (debug) {
                                    System.out.println("true terminal: " + trueTerm);
                                    System.out.println("false terminal: " + falseTerm);
                                }
                                
                                // now create a nested boolean expression tree consisting of the compare nodes
                                // write it into the first node of the chain
                                Map<Integer, Node> map = new HashMap<>();
                                // The map lets createBooleanExpression find a chain member from
                                // the bci that a target points at.
                                for (Node n : chain) {
                                    map.put(n.getRoot().getFirstBci(), n);
                                }
                                // Example: for if (a > 0 && b > 0) the two ifle instructions both
                                // jump to the block end E, so E is the true terminal. The result
                                // is a <= 0 || b <= 0, and the IfOp below negates it back.
                                Node booleanExpression = createBooleanExpression(chain.get(0), terminals, trueTerm,
                                        new HashSet<Integer>(), map);
                                if (debug) {
                                }
                                // startBci is the first bci covered by the combined condition. The
                                // new node is stored in that slot and replaces what was there.
                                int startBci = booleanExpression.getFirstBci();
                                Node expr = expressions[startBci];
                                Node trueExp = expressions[trueTerm];
                                Node falseExp = expressions[falseTerm];
                                // A value-producing form needs nodes at both terminal
                                // instructions; without them only the statement forms below can
                                // apply.
                                if (trueExp != null && falseExp != null) {
                                    Node trueRoot = trueExp.getRoot();
                                    Node falseRoot = falseExp.getRoot();
                                    if (isBooleanExpression && !(expr.getOp() instanceof BooleanExpressionOp)) {
                                        // boolean expression
                                        addNode(startBci, new BooleanExpressionOp(), booleanExpression,
                                                expressions[trueTerm], expressions[falseTerm]);
                                        tmpAddedNewExpression = true;
                                    } else {
                                        // ternary operation
                                        if (trueRoot.isExpression() && falseRoot.isExpression()) {
                                            // A ternary needs both terminal roots to be
                                            // expressions, and its type is the merge of the two
                                            // branch types.
                                            addNode(startBci, new TernaryOperatorOp(trueRoot.getType().merge(falseRoot.getType())),
                                                    booleanExpression, trueRoot, falseRoot);
                                            tmpAddedNewExpression = true;
                                        }
                                    }
                                }
                                if (!tmpAddedNewExpression) {
                                    // if statement
                                    Scope ifScope = new Scope(falseTerm, trueTerm);
                                    // elseEnd is the farthest forward goto target inside the
                                    // block, ignoring gotos that are loop continues or breaks. If
                                    // no goto reaches past trueTerm, it stays trueTerm and there
                                    // is no else part. Example: block [30,50) ending in goto 70
                                    // gives the else scope [50,70).
                                    int elseEnd = getLargestGoto(falseTerm, trueTerm);
                                    if (elseEnd == trueTerm) {
                                        // only an if block
                                        
                                        // check from the end of the if scope, if there is a jump to the start point
                                        // of the comparison chains
                                        NodeOp op = new IfOp();
                                        int preEndBci = getPrevBci(elseEnd);
                                        // bci is the first comparison of the chain, where
                                        // createLoops recorded do-while back jumps. Gotos inside
                                        // the scope that jump to the condition start become
                                        // ContinueOp nodes.
                                        if (doWhileLoops.contains(bci)) {
                                            op = new DoWhileOp();
                                            // create continue blocks where needed
                                            int continueTarget = booleanExpression.getFirstBci();
                                            for (int bcIndex = ifScope.startBci; bcIndex < ifScope.endBci; bcIndex += ByteCode.getSize(bcIndex, method)) {
                                                if ((byteCodes[bcIndex] == 0xa7 || byteCodes[bcIndex] == 0xc8) && jumpTargetBcis[bcIndex] == continueTarget) {
                                                    addNode(bcIndex, new ContinueOp(continueTarget));
                                                }
                                            }
                                        } else if (jumpTargetBcis[preEndBci] == startBci || eclipseWhileForLoops.contains(bci)) {
                                            // A while loop is chosen when the instruction just
                                            // before the scope end jumps back to startBci, or when
                                            // bci was recorded in eclipseWhileForLoops.
                                            op = new WhileOp();
                                        }
                                        // The condition is negated so that it states when the
                                        // block runs. The scope node has no children yet;
                                        // assignScopes fills it after all nodes exist.
                                        addNode(startBci, op, negate(booleanExpression), new Node(ifScope.startBci, new ScopeOp(ifScope)));
                                        tmpAddedNewExpression = true;
                                        
                                    } else {
                                        // if and else block
                                        
                                        Scope elseScope = new Scope(trueTerm, elseEnd);
                                        // Both scopes are empty at this point and are filled by
                                        // assignScopes, like the single-block case.
                                        addNode(startBci, new IfOp(), negate(booleanExpression), 
                                                new Node(ifScope.startBci, new ScopeOp(ifScope)), new Node(elseScope.startBci, new ScopeOp(elseScope)));
                                        tmpAddedNewExpression = true;
                                    }
                                }
                            } else {
                                // not mergeable, continue with the next instruction
                                bci += ByteCode.getSize(bci, method);
                                // With more or fewer than two terminals, the chain is left
                                // unmerged and scanning moves on by one instruction rather than
                                // past the chain.
                                continue;
                            }
                        }
                        addedNewExpression = addedNewExpression || tmpAddedNewExpression;
                        // The flag collects merges across the whole scan, so a single merge is
                        // enough to run another round of the fixpoint.
                        bci = nextBci;
                    } else {
                        // normal compare, skip
                        bci += ByteCode.getSize(bci, method);
                    }
                } else {
                    bci += ByteCode.getSize(bci, method);
                }
            }
        }
        
        // fix synchronized blocks
        fixupSynchronizedBlocks();
        // These passes run once, after the fixpoint. fixupSynchronizedBlocks needs the
        // SynchronizedOp nodes, the try pass needs handler nodes in place, and assignScopes comes
        // last so it sees every scope node the others created.
        createUnconditionalLoops();
        createTryCatch(from, to);
        assignScopes(from, to);
    }
    
    /**
     * Creates the complete AST.
     */
    public Node createAST() {
        // Builds nodes over the whole method and then gathers every node that is still its own
        // root into the method scope. expressions[0] is then replaced by the method node. simplify
        // is repeated until it reports no further change.
        createNodes(0, method.getCode().length);
        
        // set the root scope
        Scope methodScope = new Scope(0, method.getCode().length);
        Node methodScopeNode = new Node(methodScope.startBci, new ScopeOp(methodScope));
        Node methodNode = new Node(0, new MethodOp(), methodScopeNode);
        for (int bci = methodScope.startBci; bci < methodScope.endBci; bci++) {
            Node n = expressions[bci];
            if (n != null && n.getRoot() == n) {
                methodScopeNode.addChild(n);
                n.setParent(methodScopeNode);
            }
        }
        expressions[0] = methodNode;
        
        // simplify AST
        while (methodNode.getOp().simplify(methodNode, method))
            ;
        
        return methodNode;
    }
    
    /**
     * Assigns the nodes to their corresponding scopes. 
     */
    private void assignScopes(int start, int end) {
        // determine all nodes of the AST
        Set<Node> scopeSet = new HashSet<>();
        // Collects every ScopeOp node reachable from the root nodes in [start, end) by a
        // level-by-level walk over children. It then hands each root node inside a scope's bci
        // range to that scope, smallest scopes first.
        Set<Node> toBeSearched = new HashSet<>();
        for (int bci = start; bci < end; bci++) {
            Node node = expressions[bci];
            if (node != null && node.getRoot() == node) {
                if (node.getNrOfChildren() > 0) {
                    toBeSearched.add(node);
                }
                if (node.getOp() instanceof ScopeOp) {
                    scopeSet.add(node);
                }
            }
        }
        Set<Node> tmpSet = toBeSearched;
        toBeSearched = new HashSet<>();
        while (!tmpSet.isEmpty()) {
            for (Node node : tmpSet) {
                for (int i = 0; i < node.getNrOfChildren(); i++) {
                    Node n = node.getChild(i);
                    if (n.getNrOfChildren() > 0) {
                        toBeSearched.add(n);
                    }
                    if (n.getOp() instanceof ScopeOp) {
                        scopeSet.add(n);
                    }
                }
            }
            // tmpSet and toBeSearched swap roles each round: the finished level is cleared and
            // reused to collect the next one.
            tmpSet.clear();
            Set<Node> swap = tmpSet;
            tmpSet = toBeSearched;
            toBeSearched = swap;
        }
        
        // sort the scopes in ascending order of their size (start pc to end pc bcis)
        List<Node> scopeNodes = new ArrayList<>(scopeSet);
        Collections.sort(scopeNodes, new Comparator<Node>() {
            // inner one gets its children first
            @Override
            public int compare(Node o1, Node o2) {
                Scope scope1 = ((ScopeOp) o1.getOp()).getScope();
                int length1 = scope1.endBci - scope1.startBci;
                Scope scope2 = ((ScopeOp) o2.getOp()).getScope();
                int length2 = scope2.endBci - scope2.startBci;
                int diff = length1 - length2;
                // Ties are broken by start bci. Example: scopes [10,20) and [5,40) have lengths 10
                // and 35, so [10,20) takes its statements first.
                return diff == 0 ? scope1.startBci - scope2.startBci : diff;
            }
        });
        
        // assign to children
        for (Node node : scopeNodes) {
            Node root = node.getRoot();
            Scope scope = ((ScopeOp) node.getOp()).getScope();
            for (int bci = scope.startBci; bci < scope.endBci; bci++) {
                Node n = expressions[bci];
                // n != root keeps a scope from adopting the node that owns it, such as the if or
                // loop node the scope belongs to.
                if (n != null && n.getRoot() == n && n != root) {
                    // the statement is to be added to the according scope
                    node.addChild(n);
                    n.setParent(node);
                }
            }
        }
    }
    
    /**
     * Removes duplicate finally blocks in synchronized statements.
     */
    private void fixupSynchronizedBlocks() {
        // For each SynchronizedOp, getChild(1) is the scope built by createSynchronizedBlock.
        // Every parentless load of the monitor's slot inside it is replaced in expressions by a
        // NopOp that has the load as child.
        for (int bci = 0; bci < expressions.length; bci++) {
            Node node = expressions[bci];
            if (node != null && node.getOp() instanceof SynchronizedOp) {
                ScopeOp synchronizedScopeOp = (ScopeOp) node.getChild(1).getOp();
                Scope scope = synchronizedScopeOp.getScope();
                int slot = ((SynchronizedOp) node.getOp()).getSlot();
                for (int syncBci = scope.startBci; syncBci < scope.endBci; syncBci++) {
                    Node n = expressions[syncBci];
                    if (n != null && n.getParent() == null) {
                        // look for a node with the same local variable load and a matching slot
                        if (n.getOp() instanceof LocalVarValueOp) {
                            LocalVarValueOp value = (LocalVarValueOp) n.getOp();
                            if (value.getSlot() == slot) {
                                addNode(n.getBci(), new NopOp(), n);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates try-catch-finally block AST nodes.
     */
    private void createTryCatch(int start, int end) {
        // Groups handler entries into try blocks keyed by (start << 32) | end, sets each handler's
        // extent with completeExceptionEntry and builds jsr subroutine nodes. It then creates one
        // TryCatchFinallyOp per group, innermost first. Entries for monitor exits, for class
        // literal sequences and with an already seen target are skipped.
        ExceptionTableEntry[] exceptionTable = method.getExceptionTable();
        if (exceptionTable.length == 0) {
            return;
        }

        // sort out the exception table entries that belong to synchronized blocks
        // check for .class entries and exclude those too
        if (debug) {
            System.out.println("Exception table:");
            for (ExceptionTableEntry entry : exceptionTable) {
                System.out.format("    start=%4d, end=%4d, target=%4d, %s%s",
                        entry.getStart(), entry.getEnd(), entry.getTarget(),
                        entry.getType() == null ? entry.isSynchronizedFinally() ? "monitor exit" : "finally" : "catch ",
                        entry.getType() == null ? "" : entry.getType());
                System.out.println();
            }
        }
        Map<Long, List<ExceptionTableEntry>> blocks = new HashMap<>();
        Set<Integer> targets = new HashSet<>();
        long lastKey = -1;
        int lastStart = -1;
        for (ExceptionTableEntry entry : exceptionTable) {
            if (entry.isSynchronizedFinally()) {
                if (debug) {
                    System.out.format("Ignoring monitor exit exception table entry (start=%4d, end=%4d, target=%4d",
                            entry.getStart(), entry.getEnd(), entry.getTarget());
                    System.out.println();
                }
            } else {
                Node targetNode = expressions[entry.getTarget()];
                // A class literal sequence brings its own handler. Its target is covered by the
                // ConstantOp from createForByteCodeSequences, whose text ends with .class, which
                // is why such entries are recognised here.
                if (targetNode != null && (targetNode = targetNode.getFirstNonNop()) != null && targetNode.getOp() instanceof ConstantOp) {
                    Object name = ((ConstantOp) targetNode.getOp()).getValue();
                    if  (name instanceof String && name.toString().endsWith(".class")) {
                        // exception table entries of *.class statements are skipped
                        if (debug) {
                            System.out.format("Ignoring '.class' exception table entry (start=%4d, end=%4d, target=%4d, %s%s",
                                    entry.getStart(), entry.getEnd(), entry.getTarget(),
                                    entry.getType() == null ? "finally" : "catch ",
                                    entry.getType() == null ? "" : entry.getType());
                            System.out.println();
                        }
                        continue;
                    }
                }
                // A handler target reached by several entries is processed only for its first
                // entry.
                if (!targets.add(entry.getTarget())) {
                    if (debug) {
                        System.out.format("Ignoring exception table entry due to duplicate target (start=%4d, end=%4d, target=%4d, %s%s",
                                entry.getStart(), entry.getEnd(), entry.getTarget(),
                                entry.getType() == null ? "finally" : "catch ",
                                entry.getType() == null ? "" : entry.getType());
                        System.out.println();
                    }
                } else {
                    // Example: start 10 and end 20 give the key 10 << 32 | 20; the comparator
                    // below splits it back into its high and low halves.
                    long key = (((long) entry.getStart()) << 32) | (long) entry.getEnd();
                    // Example: a catch group for [10,20) whose handler ends at 40, followed by a
                    // finally entry for [10,40). The starts match, the group holds no finally and
                    // 40 >= 40, so the finally joins the catch group's key.
                    if (lastKey != -1 && lastStart >= 0 && key != lastKey && entry.getStart() == lastStart &&
                            entry.getType() == null) {
                        // not exactly the same start/end bcis, but same start
                        // if the last try-catch block is finished at the bci end of this
                        // finally block, merge those
                        boolean onlyCatch = true;
                        int maxTargetEnd = Integer.MIN_VALUE;
                        for (ExceptionTableEntry e : blocks.get(Long.valueOf(lastKey))) {
                            maxTargetEnd = Math.max(maxTargetEnd, e.getTargetEnd());
                            if (e.getType() == null) {
                                onlyCatch = false;
                                break;
                            }
                        }
                        if (onlyCatch && maxTargetEnd >= entry.getEnd()) {
                            key = lastKey;
                        }
                    }
                    List<ExceptionTableEntry> list = blocks.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        blocks.put(key, list);
                    }
                    // Must run before the entry is stored: the merge test for later entries and
                    // the scope building below both read getTargetEnd.
                    completeExceptionEntry(entry);
                    list.add(entry);
                    lastKey = key;
                    lastStart = entry.getStart();
                }
            }
        }
        if (debug) {
            int i = 1;
            for (List<ExceptionTableEntry> list : blocks.values()) {
                System.out.println((i++) + ". Try-Catch-Finally block:");
                for (ExceptionTableEntry entry : list) {
                    System.out.format("    start=%4d, end=%4d, target=%4d, block end=%4d, %s%s %s",
                            entry.getStart(), entry.getEnd(), entry.getTarget(), entry.getTargetEnd(),
                            entry.getType() == null ? "finally" : "catch ",
                            entry.getType() == null ? "" : entry.getType(),
                            entry.getType() == null ? "" : entry.getName());
                    System.out.println();
                }
            }
        }
        
        // Runs after every kept entry has its handler end, which it uses to match subroutines to
        // finally handlers.
        createJsrNodes(start, end);
        
        // sort the blocks by their length, start with the first inner one, to avoid duplicate traversal
        List<Long> keys = new ArrayList<>(blocks.keySet());
        // Shortest try range first, so inner blocks are wrapped before the outer blocks that
        // contain them.
        Collections.sort(keys, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                int start1 = (int) (o1.longValue() >> 32);
                int end1 = (int) (o1.longValue() & 0xffffffff);
                int length1 = end1 - start1;
                int start2 = (int) (o2.longValue() >> 32);
                int end2 = (int) (o2.longValue() & 0xffffffff);
                int length2 = end2 - start2;
                return length1 - length2;
            }
        });
        for (Long k : keys) {
            int keyStart = (int) (k.longValue() >> 32);
            int keyEnd = (int) (k.longValue() & 0xffffffff);
            if (keyStart < start || keyEnd > end) {
                // the block is not within the bci range, skip
                continue;
            }
            
            // The try scope reaches to the earliest handler start when that lies beyond the table
            // end, which keeps the goto that skips the handlers inside the try. Example: range
            // [10,20) with handlers at 23 and 40 gives the scope [10,23).
            int realEnd = Integer.MAX_VALUE;
            for (ExceptionTableEntry entry : blocks.get(k)) {
                realEnd = Math.min(realEnd, entry.getTarget());
            }
            realEnd = Math.max(realEnd, keyEnd);
            Node tryNode = new Node(keyStart, new ScopeOp(new Scope(keyStart, realEnd)));
            Node finallyNode = null;
            List<Node> nodes = new ArrayList<>();
            nodes.add(tryNode);
            List<String> exceptionNames = new ArrayList<>();
            int finallyStart = -1;
            int finallyEnd = -1;
            List<Integer> blockEndBcis = new ArrayList<>();
            blockEndBcis.add(keyEnd);
            // An entry of the group outside [start, end) stops building with an exception instead
            // of being skipped.
            for (ExceptionTableEntry entry : blocks.get(k)) {
                if (entry.getStart() < start || entry.getEnd() > end) {
                    // the entry is not within the bci range
                    throw new IllegalStateException("Incorrect exception table entry dimension ([" + entry.getStart() + "," + entry.getEnd()
                            + "] but should be [" + start + "," + end + "])");
                }
                Node n = new Node(entry.getTarget(), new ScopeOp(new Scope(entry.getTarget(), entry.getTargetEnd())));
                if (entry.getType() == null) {
                    if (finallyNode != null) {
                        throw new IllegalStateException("Duplicate finally block");
                    }
                    // look for a 'athrow' at the end of the block
                    int throwBci = entry.getTargetEnd() - 1;
                    // athrow is one byte, so the rethrow found by completeExceptionEntry sits at
                    // targetEnd - 1. Its node must be the UnaryOp whose text createUnaryExpression
                    // set to 'throw '; it is replaced by a NopOp wrapper.
                    Node lastChild = expressions[throwBci];
                    if (lastChild == null || !(lastChild.getOp() instanceof UnaryOp) ||
                            !"throw".equals(((UnaryOp) lastChild.getOp()).getOperator().trim())) {
                        throw new IllegalStateException("Unexpected last operator of finally block");
                    } else {
                        if (debug) {
                            System.out.println("Removing throw statement from finally block (bci=" + lastChild.getBci() + ").");
                        }
                        addNode(throwBci, new NopOp(), lastChild);
                        finallyNode = n;
                        // The body runs from after the exception store to before the reload and
                        // athrow, assuming the reload has the same length as the store. Example:
                        // astore_3 at 50, aload_3 at 59 and athrow at 60 give targetEnd 61,
                        // finallyStart 51 and finallyEnd 61 - 2 = 59.
                        int size = ByteCode.getSize(entry.getTarget(), method);
                        finallyStart = entry.getTarget() + size;
                        finallyEnd = entry.getTargetEnd() - (size + 1);
                    }
                } else {
                    nodes.add(n);
                    exceptionNames.add(entry.getType() + " " + entry.getName());
                    blockEndBcis.add(entry.getTargetEnd());
                }
            }
            
            if (finallyNode != null) {
                // remove duplicate finally nodes
                assert finallyStart >= 0 && finallyEnd >= 0;
                int length = finallyEnd - finallyStart;
                // Compares the raw bytes of the finally body with the code at each block end: the
                // try end and every catch end, after following one goto found there. Each exact
                // copy is covered with NopOp nodes.
                for (int bci : blockEndBcis) {
                    if (bci < method.getCode().length) {
                        // check for simple goto
                        if (ByteCode.getByteCode(bci, method) == 0xa7 /* goto */) {
                            // unconditional goto statement
                            int offset = ByteCode.getByteCodeParameterOffset(0xa7); // goto
                            // The offset is the signed 16-bit operand relative to the goto's own
                            // bci.
                            bci += (short) ((method.getCode()[bci + offset] & 0xff) << 8) | (method.getCode()[bci + offset + 1] & 0xff);
                        } else if (ByteCode.getByteCode(bci, method) == 0xc8 /* goto_w */) {
                            // unconditional goto_w statement
                            int offset = ByteCode.getByteCodeParameterOffset(0xc8); // goto_w
                            bci += (method.getCode()[bci + offset + 0] & 0xff) << 24 | (method.getCode()[bci + offset + 1] & 0xff) << 16
                                    | (method.getCode()[bci + offset + 2] & 0xff) <<  8 | (method.getCode()[bci + offset + 3] & 0xff) <<  0;
                        }
                        
                        int startBci = bci;
                        boolean equal = true;
                        for (int finallyBci = finallyStart; finallyBci < finallyEnd; finallyBci++) {
                            if (bci >= method.getCode().length || method.getCode()[bci] != method.getCode()[finallyBci]) {
                                equal = false;
                                break;
                            }
                            bci++;
                        }
                        if (equal) {
                            if (debug) {
                                System.out.println("Removing duplicate finally nodes at bcis [" + startBci + ".." + (startBci + length) + "]");
                            }
                            getCover(startBci, startBci + length);
                        }
                    }
                }
                nodes.add(finallyNode);
            }
            // addNode overwrites expressions[keyStart], so the node that started the try block is
            // first moved into the try scope and then given the new node as its parent.
            Node firstChild = null;
            if (expressions[keyStart] != null && expressions[keyStart].getParent() == null) {
                tryNode.addChild(expressions[keyStart]);
                firstChild = expressions[keyStart];
            }
            // Children are the try scope, then the catch scopes in group order, then the finally
            // scope if there is one; exceptionNames pairs each catch scope with its type and
            // variable name.
            addNode(keyStart, new TryCatchFinallyOp(finallyNode != null, exceptionNames.toArray(new String[exceptionNames.size()])), nodes.toArray(new Node[nodes.size()]));
            if (firstChild != null) {
                firstChild.setParent(expressions[keyStart]);
            }
        }       
    }

    private void createJsrNodes(int start, int end) {
        // Maps each jsr or jsr_w target to the jsr instructions that call it. For each subroutine
        // it collects the instructions by following cfa successors from the entry up to ret. A
        // JsrOp with the subroutine's scope goes onto the call site that lies in the smallest
        // enclosing finally handler.
        Map<Integer, List<Integer>> subroutineStarts = new HashMap<>();
        for (int bci = start; bci < end; bci += ByteCode.getSize(bci, method)) {
            int target = bci;
            int byteCode = ByteCode.getByteCode(bci, method);
            int offset = ByteCode.getByteCodeParameterOffset(byteCode);
            if (byteCode == 0xa8 /* jsr */) {
                target += (short) ((method.getCode()[bci + offset] & 0xff) << 8) | (method.getCode()[bci + offset + 1] & 0xff);
            } else if (byteCode == 0xc9 /* jsr_w */) {
                target += (method.getCode()[bci + offset + 0] & 0xff) << 24 | (method.getCode()[bci + offset + 1] & 0xff) << 16
                        | (method.getCode()[bci + offset + 2] & 0xff) <<  8 | (method.getCode()[bci + offset + 3] & 0xff) <<  0;
            }
            // For any other opcode target stays equal to bci, so only jsr and jsr_w sites are
            // recorded.
            if (target != bci) {
                List<Integer> jsrInstructions = subroutineStarts.get(target);
                if (jsrInstructions == null) {
                    jsrInstructions = new ArrayList<>();
                    subroutineStarts.put(target, jsrInstructions);
                }
                jsrInstructions.add(bci);
            }
        }
        
        for (Map.Entry<Integer, List<Integer>> subroutineEntry : subroutineStarts.entrySet()) {
            Set<Integer> instructions = new HashSet<>();
            Set<Integer> current = new HashSet<>();
            current.add(subroutineEntry.getKey());
            Set<Integer> next = new HashSet<>();
            int maxBci = Integer.MIN_VALUE;
            int minBci = Integer.MAX_VALUE;
            // Breadth-first: ret ends a path, a jsr inside a subroutine is rejected, and bcis
            // already collected are not queued again. minBci and maxBci bound the scope; for
            // example, a subroutine at 70 with ret at 77 gives Scope(70, 77).
            while (!current.isEmpty()) { // collect all instructions of the subroutine up to 'ret'
                for (int bci : current) {
                    instructions.add(bci);
                    maxBci = Math.max(maxBci, bci);
                    minBci = Math.min(minBci, bci);
                    int byteCode = ByteCode.getByteCode(bci, method);
                    if (byteCode == 0xa8 /* jsr */ || byteCode == 0xc9 /* jsr_w */) {
                        throw new IllegalStateException("Nested jsr subroutines");
                    }
                    if (byteCode == 0xa9 /* ret */ || byteCode == 0x1a9 /* non-optimized ret */) {
                        continue;
                    }
                    for (int nextBci : cfa.getFollowingBcis(bci)) {
                        if (!instructions.contains(nextBci)) {
                            next.add(nextBci);
                        }
                    }
                }
                // prepare for next round
                current.clear();
                Set<Integer> tmp = next;
                next = current;
                current = tmp;
            }
            
            // find the matching entry (according to target bci range)
            List<ExceptionTableEntry> finallyBlocks = new ArrayList<>();
            List<Integer> finallyJsrInstructions = new ArrayList<>();
            for (ExceptionTableEntry ete : method.getExceptionTable()) {
                if (!ete.isSynchronizedFinally() && ete.getType() == null) {
                    for (int jsrBci : subroutineEntry.getValue()) {
                        // A jsr site belongs to a finally handler when it lies in [target,
                        // targetEnd) of that handler, as set by completeExceptionEntry.
                        if (ete.getTarget() <= jsrBci && ete.getTargetEnd() > jsrBci) {
                            finallyBlocks.add(ete);
                            finallyJsrInstructions.add(jsrBci);
                        }
                    }
                }
            }
            // Every subroutine must lie inside some finally handler; when none is found, building
            // stops.
            if (finallyBlocks.isEmpty()) {
                throw new IllegalStateException("Finally block for subroutine not found");
            }
            // use the smallest block, that is the innermost one
            int index = 0;
            // With nested finally blocks the innermost handler has the smallest range, so that is
            // the one chosen.
            int size = finallyBlocks.get(0).getTargetEnd() - finallyBlocks.get(0).getTarget();
            for (int i = 1; i < finallyBlocks.size(); i++) {
                int newSize = finallyBlocks.get(i).getTargetEnd() - finallyBlocks.get(i).getTarget();
                if (newSize < size) {
                    index = i;
                    size = newSize;
                }
            }
            assert expressions[finallyJsrInstructions.get(index)] == null;
            addNode(finallyJsrInstructions.get(index), new JsrOp(), new Node(minBci, new ScopeOp(new Scope(minBci, maxBci))));
        }
    }

    /**
     * Completes the block end and the variable name of an exception table entry.
     */
    private void completeExceptionEntry(ExceptionTableEntry entry) {

        // Sets getTargetEnd for one entry, and for catch handlers also a name. A finally handler
        // ends right after the athrow that rethrows the exception stored by its first instruction.
        // A catch handler ends where its local variable's table range ends, or else at a point
        // derived from gotos, sibling handlers or a return.
        if (entry.getType() == null) {
            // try finally block

            // search for a 'rethrow' - aload of the exception followed by athrow within the finally block

            int byteCode = ByteCode.getByteCode(entry.getTarget(), method);
            int localIndex = -1;
            int loadCode = -1;
            // Records the slot and the opcode of the matching load in the same form: astore_2
            // pairs with aload_2, astore with aload, and the non-optimized astore with the
            // non-optimized aload.
            switch (byteCode) {
            case (0x3a): // astore
                localIndex = method.getCode()[entry.getTarget() + ByteCode.getByteCodeParameterOffset(byteCode)] & 0xff;
                loadCode = 0x19;
                break;
            case (0x4b): // astore_0
                localIndex = 0;
                loadCode = 0x2a;
                break;
            case (0x4c): // astore_1
                localIndex = 1;
                loadCode = 0x2b;
                break;
            case (0x4d): // astore_2
                localIndex = 2;
                loadCode = 0x2c;
                break;
            case (0x4e): // astore_3
                localIndex = 3;
                loadCode = 0x2d;
                break;
                
            case 0x13A: // non-optimized astore
            {
                int offset = ByteCode.getByteCodeParameterOffset(byteCode);
                localIndex = ((method.getCode()[entry.getTarget() + offset] & 0xff) << 8) | (method.getCode()[entry.getTarget() + offset + 1] & 0xff);
                loadCode = 0x119;
                break;
            }
            default:
                throw new IllegalStateException("Finally block not storing exception");
            }
            int previousBci = entry.getTarget();
            int bci = previousBci + ByteCode.getSize(previousBci, method);
            while (bci < method.getCode().length) {
                if (ByteCode.getByteCode(bci, method) == 0xbf // athrow
                        && previousBci > entry.getTarget() && ByteCode.getByteCode(previousBci, method) == loadCode) { // aload or non-optimized aload
                    int loadSize = ByteCode.getSize(previousBci, method);
                    int offset = ByteCode.getByteCodeParameterOffset(loadCode);
                    boolean found = false;
                    if (loadSize == 1) {
                        found = true;
                    } else if (loadSize == 2) {
                        // single byte parameter
                        found = (method.getCode()[previousBci + offset] & 0xff) == localIndex;
                    } else if (loadSize == 4) {
                        // double byte parameter non-optimized aload
                        found = (((method.getCode()[previousBci + offset] & 0xff) << 8) | method.getCode()[previousBci + offset + 1] & 0xff) == localIndex;
                    }
                    if (found) {
                        entry.setTargetEnd(bci + ByteCode.getSize(bci, method));
                        return;
                    }
                }
                previousBci = bci;
                bci += ByteCode.getSize(bci, method);
            }
            // No rethrow was found, so the handler extends to the end of the code.
            entry.setTargetEnd(bci);
            return;
        }

        // catch block

        // search for an instruction storing the exception at the start of the catch block
        int byteCode = ByteCode.getByteCode(entry.getTarget(), method);
        int localIndex = -1;
        switch (byteCode) {
        case (0x3a): // astore
            localIndex = method.getCode()[entry.getTarget() + ByteCode.getByteCodeParameterOffset(byteCode)] & 0xff;
            break;
        case (0x4b): // astore_0
            localIndex = 0;
            break;
        case (0x4c): // astore_1
            localIndex = 1;
            break;
        case (0x4d): // astore_2
            localIndex = 2;
            break;
        case (0x4e): // astore_3
            localIndex = 3;
            break;
        // A pop discards the caught exception. localIndex stays -1, and the end is then derived
        // from control flow below.
        case (0x57): // pop
                     // We got a pop with the unused catch parameter.
            break;
        case 0x13A: // non-optimized astore
        {
            int offset = ByteCode.getByteCodeParameterOffset(byteCode);
            localIndex = ((method.getCode()[entry.getTarget() + offset] & 0xff) << 8) | (method.getCode()[entry.getTarget() + offset + 1] & 0xff);
            break;
        }
        default:
            throw new IllegalStateException("Catch block neither storing nor popping exception");
        }
        if (localIndex >= 0) {
            int nextBci = entry.getTarget() + ByteCode.getSize(entry.getTarget(), method);
            LocalVariableTableEntry exception = method.getVariableEntry(nextBci, localIndex);
            if (exception != null) {
                // The table entry must start right after the store and carry the caught type. For
                // example, type java/io/IOException needs the descriptor Ljava/io/IOException;,
                // otherwise building stops.
                if (exception.startPc != nextBci || !("L" + entry.getType() + ";").equals(exception.type)) {
                    throw new IllegalStateException("Catch block variable not found");
                }

                entry.setTargetEnd(exception.startPc + exception.length);
                entry.setName(exception.name);
                return;
            }
        }

        // catch block without variable

        // if the try block ends with a goto, the catch block ends at its target
        // or at the next catch block with the same start
        int jumpTarget = entry.getEnd();
        // The instruction at the try range end is read as the goto that skips the handlers.
        int offset;
        switch (ByteCode.getByteCode(entry.getEnd(), method)) {
        case (0xa7): // goto
            offset = ByteCode.getByteCodeParameterOffset(0xa7); // goto
            jumpTarget += (short) ((method.getCode()[entry.getEnd() + offset] & 0xff) << 8) | (method.getCode()[entry.getEnd() + offset + 1] & 0xff);
            break;
        case (0xc8): // goto_w
            offset = ByteCode.getByteCodeParameterOffset(0xc8); // goto_w
            jumpTarget += (method.getCode()[entry.getEnd() + offset + 0] & 0xff) << 24 | (method.getCode()[entry.getEnd() + offset + 1] & 0xff) << 16
            | (method.getCode()[entry.getEnd() + offset + 2] & 0xff) << 8 | (method.getCode()[entry.getEnd() + offset + 3] & 0xff) << 0;
            break;
        default:
            // the end point cannot be determined by a jump
            jumpTarget = -1;
            break;
        }
        // Among sibling handlers with the same start whose try ranges end before jumpTarget, the
        // first one that starts after this handler bounds it; otherwise it ends at jumpTarget.
        // Example: handlers at 23 and 35 and a goto at 20 to 50 give ends 35 and 50.
        if (jumpTarget >= 0 && jumpTarget >= entry.getTarget()) {
            List<ExceptionTableEntry> otherEntries = new ArrayList<>();
            for (ExceptionTableEntry e : method.getExceptionTable()) {
                if (e != entry && e.getStart() == entry.getStart() && e.getEnd() < jumpTarget && !e.isSynchronizedFinally()) {
                    otherEntries.add(e);
                }
            }
            Collections.sort(otherEntries, new Comparator<ExceptionTableEntry>() {

                @Override
                public int compare(ExceptionTableEntry o1, ExceptionTableEntry o2) {
                    return o1.getTarget() - o2.getTarget();
                }
            });
            for (ExceptionTableEntry e : otherEntries) {
                if (e.getTarget() > entry.getTarget()) {
                    entry.setTargetEnd(e.getTarget());
                    entry.setName("exceptionVariableNameUnknown");
                    return;
                }
            }
            entry.setTargetEnd(jumpTarget);
            entry.setName("exceptionVariableNameUnknown");
            return;
        }

        // Without a usable goto, any later sibling handler with the same start bounds the block.
        List<ExceptionTableEntry> otherEntries = new ArrayList<>();
        for (ExceptionTableEntry e : method.getExceptionTable()) {
            if (e != entry && e.getStart() == entry.getStart() && !e.isSynchronizedFinally()) {
                otherEntries.add(e);
            }
        }
        Collections.sort(otherEntries, new Comparator<ExceptionTableEntry>() {

            @Override
            public int compare(ExceptionTableEntry o1, ExceptionTableEntry o2) {
                return o1.getTarget() - o2.getTarget();
            }
        });
        for (ExceptionTableEntry e : otherEntries) {
            if (e.getTarget() > entry.getTarget()) {
                entry.setTargetEnd(e.getTarget());
                entry.setName("exceptionVariableNameUnknown");
                return;
            }
        }

        // otherwise the block ends at the first return or at the nearest goto target of the other blocks
        jumpTarget = Integer.MAX_VALUE;

        // Last resort: the smallest goto target past this handler's start, found at the last
        // instruction of a sibling handler, limits a forward scan for the first return. The block
        // ends right after that return or, if the scan stops first, after the instruction where it
        // stopped.
        if (otherEntries.size() > 0) {
            for (ExceptionTableEntry e : otherEntries) {
                // targetEnd - 1 may be an operand byte; stepping back over -1 entries reaches the
                // start of the last instruction.
                int bci = e.getTargetEnd() - 1;
                while (byteCodes[bci] == -1) {
                    bci--;
                }
                int target = bci;
                offset = ByteCode.getByteCodeParameterOffset(byteCodes[bci]);
                if (byteCodes[bci] == 0xa7 /* goto */) {
                    target += (short) ((method.getCode()[bci + offset] & 0xff) << 8) | (method.getCode()[bci + offset + 1] & 0xff);
                } else if (byteCodes[bci] == 0xc8 /* goto_w */) {
                    target += (method.getCode()[bci + offset + 0] & 0xff) << 24 | (method.getCode()[bci + offset + 1] & 0xff) << 16
                    | (method.getCode()[bci + offset + 2] & 0xff) << 8 | (method.getCode()[bci + offset + 3] & 0xff) << 0;
                }
                if (target != bci && target > entry.getTarget()) {
                    jumpTarget = Math.min(jumpTarget, target);
                }
            }
        }

        int bci = entry.getTarget();
        while (bci < method.getCode().length && bci < jumpTarget) {
            switch (ByteCode.getByteCode(bci, method)) {
            case 0xac:
            case 0xad:
            case 0xae:
            case 0xaf:
            case 0xb0:
            case 0xb1:
                // ireturn, lreturn, freturn, dreturn, areturn, return
                bci = bci + (bci < method.getCode().length ? ByteCode.getSize(bci, method) : 0);
                entry.setTargetEnd(bci);
                entry.setName("exceptionVariableNameUnknown");
                return;
            default:

            }

            bci += ByteCode.getSize(bci, method);
        }

        entry.setTargetEnd(bci + (bci < method.getCode().length ? ByteCode.getSize(bci, method) : 0));
        entry.setName("exceptionVariableNameUnknown");

    }

    /**
     * Returns the largest target bci of all 'goto' instructions in the bci range.
     */
    private int getLargestGoto(int start, int end) {
        // Starts at end, so the result is never below it. Gotos already classified as loop
        // continues or breaks are ignored. Example: [30,50) with a goto at 47 to 70 returns 70.
        int largestGoto = end;
        for (int bci = start; bci < end; bci += ByteCode.getSize(bci, method)) {
            if (whileTrueLoopContinues.contains(bci) || javacLoopContinues.contains(bci) || eclipseLoopContinues.contains(bci) || loopBreaks.contains(bci)) {
                continue;
            }
            
            int byteCode = ByteCode.getByteCode(bci, method);
            if (byteCode == 0xa7) {
                // goto
                ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + 1);
                largestGoto = Math.max(largestGoto, reader.readInt16() + bci);
            } else if (byteCode == 0xc8) {
                // goto_w
                ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + 1);
                largestGoto = Math.max(largestGoto, reader.readInt32() + bci);
            }
        }
        return largestGoto;
    }
    
    /**
     * Creates a nested 'and'/'or' compare expression
     */
    private Node createBooleanExpression(Node node, Set<Integer> terminals, int trueTerminal, Set<Integer> alreadyPresent, Map<Integer, Node> map) {
        // Recursively turns the comparison at node, and the chain members its targets lead to,
        // into && and || trees. The second target is the branch successor and the first the
        // fall-through. A successor that is trueTerminal joins the rest with 'or', the other
        // terminal with 'and'. alreadyPresent holds member starts already expanded, so a member
        // reached twice is built once.
        int[] targets = ((ComparisonOp) node.getOp()).getTargets();
        int trueBci = targets[1];
        int falseBci = targets[0];
        // Both successors are terminals, so the node alone is the condition; it is negated when
        // its branch goes to the other terminal.
        if (terminals.contains(trueBci) && terminals.contains(falseBci)) {
            // only compare (and target is a terminal)
            if (trueBci == trueTerminal) {
                return node;
            }
            return negate(node);
        } else if (!terminals.contains(trueBci) && !terminals.contains(falseBci)) {
            // the true/false of 'node' are 'and' or 'or' conditions
            if (trueBci < falseBci) {
                // Neither successor is a terminal, so both lead to further chain members. The
                // lower one is expanded first and joined with 'and', and the other, if not yet
                // expanded, is joined with 'or'.
                alreadyPresent.add(trueBci);
                if (!alreadyPresent.contains(falseBci)) {
                    alreadyPresent.add(falseBci);
                    Node node1 = createBooleanExpression(map.get(trueBci), terminals, trueTerminal, alreadyPresent, map);
                    Node node2 = createBooleanExpression(map.get(falseBci), terminals, trueTerminal, alreadyPresent, map);
                    return createOr(createAnd(node, node1), node2);
                } else {
                    Node node1 = createBooleanExpression(map.get(trueBci), terminals, trueTerminal, alreadyPresent, map);
                    return createAnd(node, node1);
                }
            } else { // falseBci <= trueBci
                alreadyPresent.add(falseBci);
                if (!alreadyPresent.contains(trueBci)) {
                    alreadyPresent.add(trueBci);
                    Node node1 = createBooleanExpression(map.get(falseBci), terminals, trueTerminal, alreadyPresent, map);
                    Node node2 = createBooleanExpression(map.get(trueBci), terminals, trueTerminal, alreadyPresent, map);
                    return createOr(createAnd(negate(node), node1), node2);
                } else {
                    Node node1 = createBooleanExpression(map.get(falseBci), terminals, trueTerminal, alreadyPresent, map);
                    return createAnd(negate(node), node1);
                }
            }
        } else if (trueBci == trueTerminal) {
            // true bci

            if (!alreadyPresent.contains(falseBci)) {
                // The branch reaches trueTerminal, so this comparison alone makes the whole
                // condition true and the fall-through member is joined with 'or'.
                alreadyPresent.add(falseBci);
                Node otherNode = createBooleanExpression(map.get(falseBci), terminals, trueTerminal, alreadyPresent, map);
                return createOr(node, otherNode);
            }
            return node;
            
        } else if (falseBci == trueTerminal) {
            // false bci

            if (!alreadyPresent.contains(trueBci)) {
                // The fall-through reaches trueTerminal, so the negated comparison alone suffices
                // and the branch member is joined with 'or'.
                alreadyPresent.add(trueBci);
                Node otherNode = createBooleanExpression(map.get(trueBci), terminals, trueTerminal, alreadyPresent, map);
                return createOr(negate(node), otherNode);
            }
            
            return negate(node);
            
        } else if (terminals.contains(trueBci)) {
            // true bci
            
            if (!alreadyPresent.contains(falseBci)) {
                // The branch reaches the other terminal, so the negated comparison is required,
                // combined with the fall-through member by 'and'.
                alreadyPresent.add(falseBci);
                Node otherNode = createBooleanExpression(map.get(falseBci), terminals, trueTerminal, alreadyPresent, map);
                return createAnd(negate(node), otherNode);
            }
            
            return negate(node);
            
        } else { // terminals.contains(falseBci)
            // false bci
            
            if (!alreadyPresent.contains(trueBci)) {
                // The fall-through reaches the other terminal, so the comparison itself is
                // required, combined with the branch member by 'and'.
                alreadyPresent.add(trueBci);
                Node otherNode = createBooleanExpression(map.get(trueBci), terminals, trueTerminal, alreadyPresent, map);
                return createAnd(node, otherNode);
            }
            
            return node;
            
        }
    }
    
    private Node createAnd(Node node1, Node node2) {
        // The combined node takes node1's bci and type V and keeps both operands as its children.
        return new Node(node1.getBci(), new BinaryOp("&&", new Type("V")), node1, node2);
    }
    
    private Node createOr(Node node1, Node node2) {
        return new Node(node1.getBci(), new BinaryOp("||", new Type("V")), node1, node2);
    }
    
    /**
     * A ComparisonOp node is negated in place and the same node is returned, so negating one node
     * twice restores it. Any other node is wrapped in a '!' UnaryOp.
     */
    private Node negate(Node node) {
        if (node.getOp() instanceof ComparisonOp) {
            ((ComparisonOp) node.getOp()).negate();
            return node;
        } else {
            return new Node(node.getBci(), new UnaryOp("!", new Type("V")), node);
        }
    }
    
    /**
     * Returns the common ancestor node of all children for the given position (operand or local variable) if all children share a common ancestor.
     */
    private Node getFullyDefined(int bci, int slot) {
        // Resolves an operand to a node. The tracked slot lists the bcis producing the value; all
        // of them must belong to one tree, and their first common ancestor is returned. While a
        // side effect on that value is still pending before bci, null is returned. Once the side
        // effect has a node, that node is returned instead, so in x = y = 5 the inner assignment
        // becomes the outer one's value.
        int[] stack = tsc.getStack(bci).get(slot);
        if (stack.length >= 1) {
            if (stack[0] == -1) {
                return null;
            }
            // side effect check
            ArrayList<Integer> sources = sideEffectBcis.get(new Bcis(stack));
            if (sources != null && bci > sources.get(0)) {
                return null;
            }
            if (sideEffectNodes.containsKey(new Bcis(stack))) {
                if (debug) {
                    System.out.println("Took side effect node for " + Arrays.toString(stack));
                }
                return sideEffectNodes.get(new Bcis(stack));
            }
            // end side effect check
            Node first = expressions[stack[0]];
            if (first != null) {
                Node root = first.getRoot();
                for (int otherBci : stack) {
                    Node other = expressions[otherBci];
                    if (other == null || other.getRoot() != root) {
                        return null;
                    }
                }
                Node[] nodes = new Node[stack.length];
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i] = expressions[stack[i]];
                }
                return Node.getFirstCommonAncestor(nodes);
            } else {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Checks whether the ast can be expanded at the byte code bci.
     */
    private boolean checkForExpression(int bci) {
        // Tries the node builders in a fixed order and returns true as soon as one adds a node.
        // Builders that need no operands run first. The others run only when every used operand
        // resolves, are chosen by operand count, and the field, array, call and comparison
        // builders are tried for any count. false means the bci is retried in the next pass of
        // createNodes.
        int byteCode = byteCodes[bci];
        int pos = bci + ByteCode.getByteCodeParameterOffset(byteCode);
        ByteCodeReader reader = new ByteCodeReader(method.getCode(), pos);
        
        // special case for class sequence handling
        if (createForByteCodeSequences(bci)) {
            return true;
        }

        // constants
        if (createConstantExpression(bci, byteCode, reader)) {
            return true;
        }
        
        // goto as break or continue
        if (createContinueBreak(bci)) {
            return true;
        }
        
        // parameters
        ArrayList<Integer> usedArgs = tsc.getUsedArgs(bci);
        // parameters[i] is the node for the position usedArgs.get(i), and the builders rely on
        // that order, for example array, index, value for array stores.
        Node[] parameters = new Node[usedArgs.size()];
        boolean isFullDefined = true;
        for (int i = 0; i < usedArgs.size(); i++) {
            Node node = getFullyDefined(bci, usedArgs.get(i).intValue());
            if (node == null) {
                isFullDefined = false;
                break;
            }
            parameters[i] = node;
        }
        if (isFullDefined) {
            // single operand expressions
            if (usedArgs.size() == 1) {
                Node param = parameters[0];
                
                // unary expressions
                if (createUnaryExpression(bci, byteCode, param, reader)) {
                    return true;
                }
                
                // local variable assignments
                if (createLocalVariableAssignments(bci, byteCode, param, reader)) {
                    return true;
                }
                
                // static field assignments
                if (createStaticFieldAssignments(bci, byteCode, param, reader)) {
                    return true;
                }
                
                // switch statement
                if (createSwitchExpression(bci, byteCode, param, reader)) {
                    return true;
                }
                
                // synchronized blocks
                if (createSynchronizedBlock(bci, byteCode, param, reader)) {
                    return true;
                }
            } else if (usedArgs.size() == 2) {
                Node param1 = parameters[0];
                Node param2 = parameters[1];
                
                // binary expressions
                if (createBinaryExpression(bci, byteCode, param1, param2, reader)) {
                    return true;
                }
                
                // instance field assignments
                if (createInstanceFieldAssignments(bci, byteCode, param1, param2, reader)) {
                    return true;
                }
            } else if (usedArgs.size() == 0) {
                // new operator
                if (createNewStatement(bci, byteCode, reader)) {
                    return true;
                }
                
                // return statement
                if (createReturnStatement(bci, byteCode, reader)) {
                    return true;
                }
                
                // non-combined iinc
                if (createIinc(bci, byteCode, reader)) {
                    return true;
                }
            }
            
            // field expressions
            if (createFieldExpression(bci, byteCode, parameters, reader)) {
                return true;
            }
            
            // array expressions
            if (createArrayExpression(bci, byteCode, parameters, reader)) {
                return true;
            }
            
            // calls
            if (createCallExpression(bci, byteCode, parameters, reader)) {
                return true;
            }
            
            // compare to nodes
            if (createCompareToExpressions(bci, byteCode, parameters, reader)) {
                return true;
            }

            // comparisons
            if (createComparisonNode(bci, byteCode, parameters, reader)) {
                return true;
            }
        } else {
            if (debug) {
                System.out.println("Parameters at bci " + bci + " not fully defined");
            }
            return false;
        }
            
        if (debug) {
            System.out.println("Not defined at bci " + bci);
        }
        return false;
    }
    
    /**
     * iconst_m1 to iconst_5 map to byteCode - 3, so 0x02 gives -1 and 0x08 gives 5; the long,
     * float and double constants use the same offset scheme. Class constants become the text
     * Name.class, which createTryCatch recognises. When nothing matches, local variable loads are
     * tried, and addNode returns false for a null op.
     */
    private boolean createConstantExpression(int bci, int byteCode, ByteCodeReader reader) {
        NodeOp exp = null;
        switch (byteCode) {
        case (0x01): // aconst_null
            exp = new ConstantOp(new Type("java/lang/Object"), null);
            break;
        case (0x02): // iconst_m1
        case (0x03): // iconst_0
        case (0x04): // iconst_1
        case (0x05): // iconst_2
        case (0x06): // iconst_3
        case (0x07): // iconst_4
        case (0x08): // iconst_5
            exp = new ConstantOp(new Type("I"), byteCode - 0x03);
            break;
        case (0x09): // lconst_0
        case (0x0a): // lconst_1
            exp = new ConstantOp(new Type("J"), (long) (byteCode - 0x09));
            break;
        case (0x0b): // fconst_0
        case (0x0c): // fconst_1
        case (0x0d): // fconst_2
            exp = new ConstantOp(new Type("F"), (float) (byteCode - 0x0b));
            break;
        case (0x0e): // dconst_0
        case (0x0f): // dconst_1
            exp = new ConstantOp(new Type("D"), (double) (byteCode - 0x0e));
            break;
        case (0x10): // bipush
            exp = new ConstantOp(new Type("I"), reader.readInt8());
            break;
        case (0x11): // sipush
            exp = new ConstantOp(new Type("I"), reader.readInt16());
            break;
        case (0x12): // ldc
        case (0x13): // ldc_w
        case (0x14): // ldc2_w
            // ldc has a one-byte index, while ldc_w and ldc2_w use two bytes. For other constant
            // pool types exp stays null, and the load fallback below yields no node either.
            int cpIndex = byteCode == 0x12 ? reader.readUint8() : reader.readUint16();
            ConstantPoolEntry entry = method.getCpEntry(cpIndex);
            int type = entry.getType();
            switch (type) {
            case ConstantPoolEntry.CONSTANT_Integer:
                exp = new ConstantOp(new Type("I"), entry.getNumericValue());
                break;
            case ConstantPoolEntry.CONSTANT_Float:
                exp = new ConstantOp(new Type("F"), entry.getNumericValue());
                break;
            case ConstantPoolEntry.CONSTANT_Long:
                exp = new ConstantOp(new Type("J"), entry.getNumericValue());
                break;
            case ConstantPoolEntry.CONSTANT_Double:
                exp = new ConstantOp(new Type("D"), entry.getNumericValue());
                break;
            case ConstantPoolEntry.CONSTANT_Class:
                exp = new ConstantOp(new Type("Ljava/lang/Class;"), entry.getExternalClass() + ".class");
                break;
            case ConstantPoolEntry.CONSTANT_String:
                exp = new ConstantOp(new Type("Ljava/lang/String;"), entry.getString());
                break;
            }
            break;
        default:
            break;
        }
        
        if (exp == null) {
            // variables
            exp = getLocalVariableValueOp(bci);
        }
        
        return addNode(bci, exp);
    }
    
    /**
     * Single-operand instructions that are not stores. Value returns and athrow become UnaryOp
     * nodes whose operator text ends in a space, and createTryCatch compares the trimmed text
     * 'throw'. checkcast becomes a CastOp to the class's descriptor.
     */
    private boolean createUnaryExpression(int bci, int byteCode, Node param, ByteCodeReader reader) {
        NodeOp op = null;
        switch (byteCode) {
        // negation
        case (0x74): // ineg
            op = new UnaryOp("-", new Type("I"));
            break;
        case (0x75): // lneg
            op = new UnaryOp("-", new Type("J"));
            break;
        case (0x76): // fneg
            op = new UnaryOp("-", new Type("F"));
            break;
        case (0x77): // dneg
            op = new UnaryOp("-", new Type("D"));
            break;

        // long casts
        case (0x85): // i2l
        case (0x8c): // f2l
        case (0x8f): // d2l
            op = new CastOp(new Type("J"));
            break;

        // float casts
        case (0x86): // i2f
        case (0x89): // l2f
        case (0x90): // d2f
            op = new CastOp(new Type("F"));
            break;

        // double casts
        case (0x87): // i2d
        case (0x8a): // l2d
        case (0x8d): // f2d
            op = new CastOp(new Type("D"));
            break;

        // int casts
        case (0x88): // l2i
        case (0x8b): // f2i
        case (0x8e): // d2i
            op = new CastOp(new Type("I"));
            break;

        // byte/ char/ short casts
        case (0x91): // i2b
            op = new CastOp(new Type("B"));
            break;
        case (0x92): // i2c
            op = new CastOp(new Type("C"));
            break;
        case (0x93): // i2s
            op = new CastOp(new Type("S"));
            break;
            
        // returns
        case (0xac): // ireturn
        case (0xad): // lreturn
        case (0xae): // freturn
        case (0xaf): // dreturn
        case (0xb0): // areturn
            op = new UnaryOp("return ", new Type("V"));
            break;

        // athrow
        case (0xbf): // athrow
            op = new UnaryOp("throw " , new Type("V"));
            break;
            
        // cast
        case (0xc0): // checkcast
            int cpSlot = reader.readUint16();
            op = new CastOp(new Type(method.getCpEntry(cpSlot).asFieldDescriptor()));
            break;
            
        default:
            break;
        }

        if (op != null) {
            // create node
            return addNode(bci, op, param);
        }

        return false;
    }

    /**
     * Maps arithmetic, shift and bitwise opcodes to a BinaryOp whose type follows the opcode's i,
     * l, f or d family. param1 and param2 keep the order that getUsedArgs gave.
     */
    private boolean createBinaryExpression(int bci, int byteCode, Node param1, Node param2, ByteCodeReader reader) {
        NodeOp op = null;
        switch (byteCode) {
        // + - * / %
        case (0x60): // iadd
            op = new BinaryOp("+", new Type("I"));
            break;
        case (0x61): // ladd
            op = new BinaryOp("+", new Type("J"));
            break;
        case (0x62): // fadd
            op = new BinaryOp("+", new Type("F"));
            break;
        case (0x63): // dadd
            op = new BinaryOp("+", new Type("D"));
            break;
        case (0x64): // isub
            op = new BinaryOp("-", new Type("I"));
            break;
        case (0x65): // lsub
            op = new BinaryOp("-", new Type("J"));
            break;
        case (0x66): // fsub
            op = new BinaryOp("-", new Type("F"));
            break;
        case (0x67): // dsub
            op = new BinaryOp("-", new Type("D"));
            break;
        case (0x68): // imul
            op = new BinaryOp("*", new Type("I"));
            break;
        case (0x69): // lmul
            op = new BinaryOp("*", new Type("J"));
            break;
        case (0x6a): // fmul
            op = new BinaryOp("*", new Type("F"));
            break;
        case (0x6b): // dmul
            op = new BinaryOp("*", new Type("D"));
            break;
        case (0x6c): // idiv
            op = new BinaryOp("/", new Type("I"));
            break;
        case (0x6d): // ldiv
            op = new BinaryOp("/", new Type("J"));
            break;
        case (0x6e): // fdiv
            op = new BinaryOp("/", new Type("F"));
            break;
        case (0x6f): // ddiv
            op = new BinaryOp("/", new Type("D"));
            break;
        case (0x70): // irem
            op = new BinaryOp("%", new Type("I"));
            break;
        case (0x71): // lrem
            op = new BinaryOp("%", new Type("J"));
            break;
        case (0x72): // frem
            op = new BinaryOp("%", new Type("F"));
            break;
        case (0x73): // drem
            op = new BinaryOp("%", new Type("D"));
            break;

        // shifts
        case (0x78): // ishl
            op = new BinaryOp("<<", new Type("I"));
            break;
        case (0x79): // lshl
            op = new BinaryOp("<<", new Type("J"));
            break;
        case (0x7a): // ishr
            op = new BinaryOp(">>", new Type("I"));
            break;
        case (0x7b): // lshr
            op = new BinaryOp(">>", new Type("J"));
            break;
        case (0x7c): // iushr
            op = new BinaryOp(">>>", new Type("I"));
            break;
        case (0x7d): // lushr
            op = new BinaryOp(">>>", new Type("J"));
            break;

        // logical
        case (0x7e): // iand
            op = new BinaryOp("&", new Type("I"));
            break;
        case (0x7f): // land
            op = new BinaryOp("&", new Type("J"));
            break;
        case (0x80): // ior
            op = new BinaryOp("|", new Type("I"));
            break;
        case (0x81): // lor
            op = new BinaryOp("|", new Type("J"));
            break;
        case (0x82): // ixor
            op = new BinaryOp("^", new Type("I"));
            break;
        case (0x83): // lxor
            op = new BinaryOp("^", new Type("J"));
            break;

        default:
            break;
        }

        if (op != null) {
            // create node
            return addNode(bci, op, param1, param2);
        }

        return false;
    }
    
    /**
     * Handles element loads, arraylength, element stores and array creation. A store whose
     * primitive value is a[i] op c, built on the same array and index nodes, becomes ++, -- or a
     * compound assignment. Stores that are side effects on a new or initialising array become
     * ArrayInitializationOp nodes, chaining an initializer.
     */
    private boolean createArrayExpression(int bci, int byteCode, Node[] parameters, ByteCodeReader reader) {
        Type type = null;
        // create array types
        switch (byteCode) {
        case (0x2e): // iaload
            type = new Type("I");
            break;
        case (0x2f): // laload
            type = new Type("J");
            break;
        case (0x30): // faload
            type = new Type("F");
            break;
        case (0x31): // daload
            type = new Type("D");
            break;
        case (0x32): // aaload
            type = new Type("Ljava/lang/Object;");
            break;
        case (0x33): // baload
            type = new Type("B");
            break;
        case (0x34): // caload
            type = new Type("C");
            break;
        case (0x35): // saload
            type = new Type("S");
            break;
        case (0xbe): // arraylength
            return addNode(bci, new LengthOp(), parameters[0]);
        default:
            // no array instruction
            break;
        }

        if (type != null) {
            // array loads
            Node array = parameters[0];
            Node index = parameters[1];
            if (array != null && index != null) {
                return addNode(bci, new ArrayValueOp(type), array, index);
            }
        }
        
        // array stores
        switch (byteCode) {
        case (0x4f): // iastore
        case (0x50): // lastore
        case (0x51): // fastore
        case (0x52): // dastore
        case (0x53): // aastore
        case (0x54): // bastore
        case (0x55): // castore
        case (0x56): // sastore
            if (parameters[2].getType().isPrimitive()) {
                Node value = parameters[2];
                // add post/pre increment operations
                Node opNode = value.getOp() instanceof CastOp ? value.getChild(0) : value;
                // A cast such as i2b may sit between the arithmetic and the store, so one CastOp
                // is looked through.
                if (opNode.getOp() instanceof BinaryOp) {
                    NodeOp leftOp = opNode.getChild(0).getOp();
                    if (leftOp instanceof ArrayValueOp) {
                        String operator = ((BinaryOp) opNode.getOp()).getOperator();
                        Node rightObj = opNode.getChild(1);
                        Node leftObj = opNode.getChild(0).getChild(0);
                        Node leftIndex = opNode.getChild(0).getChild(1);
                        // This is an identity check: the store's array and index must be the very
                        // node objects used by the load inside the value, which holds when
                        // getFullyDefined resolved them from the same producing instructions.
                        if (parameters[0] == leftObj && parameters[1] == leftIndex) {
                            int sign = getIncOrDec(operator, rightObj);
                            if (sign != 0) {
                                // a preceding dup_x2/dup2_x2 indicates a pre inc/dec
                                int prevCode = byteCodes[getPrevBci(bci)];
                                // Example: a[i] += 1 preceded by dup_x2 is the value ++a[i];
                                // without that dup it is a[i]++. A constant other than plus or
                                // minus one, say 3, gives a compound assignment a[i] += 3.
                                if (prevCode == 0x5b || prevCode == 0x5e) {
                                    return addNode(bci, sign == -1 ? new PredecNodeOp() : new PreincNodeOp(), new Node(bci,
                                            new ArrayValueOp(value.getType()), parameters[0], parameters[1], value));
                                } else {
                                    return addNode(bci, sign == -1 ? new PostdecNodeOp() : new PostincNodeOp(), new Node(bci,
                                            new ArrayValueOp(value.getType()), parameters[0], parameters[1], value));
                                }
                            } else {
                                return addNode(bci, new ArrayOperationAndAssignOp(value.getType(), operator), parameters[0], parameters[1], rightObj, value);
                            }
                        }
                    }
                }
            }
            // The store is in sideEffectSources when its array stays on the stack after it, as in
            // new int[] {1, 2}. Each such store wraps the array node, and the next store's array
            // operand resolves to that growing initializer.
            if (sideEffectSources.containsKey(bci) && (parameters[0].getOp() instanceof ArrayInitializationOp || parameters[0].getOp() instanceof NewArrayOp)) {
                // we have a previous array declaration
                return addNode(bci, new ArrayInitializationOp(parameters[0].getType()), parameters[0], parameters[1], parameters[2]);
            } else {
                return addNode(bci, new ArrayAssignOp(), parameters[0], parameters[1], parameters[2]);
            }
        }
        
        switch (byteCode) {
        case (0xbc): // newarray
        case (0xbd): // anewarray
            type = null;
            if (byteCode == 0xbc) {
                type = new Type(ByteCode.getTypeForNewArray(reader.readUint8()));
            } else {
                ConstantPoolEntry entry = method.getCpEntry(reader.readUint16());
                if (entry.getString().startsWith("[")) {
                    type = new Type("[" + entry.getString());
                } else {
                    type = new Type("[L" + entry.getString() + ";");
                }
            }
            return addNode(bci, new NewArrayOp(type), parameters[0]);
        default:
            return false;
        }
    }

    /**
     * getfield takes the object operand, while getstatic has none and records the declaring class
     * as an object descriptor beside the field type.
     */
    private boolean createFieldExpression(int bci, int byteCode, Node[] parameters, ByteCodeReader reader) {
        // field expression
        if (byteCode == 0xb4) {
            // getfield
            int cpSlot = reader.readUint16();
            String name = method.getCpEntry(cpSlot).getReferenceName();
            Type type = new Type(method.getCpEntry(cpSlot).getReferenceType());
            return addNode(bci, new InstanceFieldValueOp(type, name), parameters[0]);
        } else if (byteCode == 0xb2) {
            // getstatic
            int cpSlot = reader.readUint16();
            String name = method.getCpEntry(cpSlot).getReferenceName();
            Type clazz = new Type("L" + method.getCpEntry(cpSlot).getReferenceClass() + ";");
            Type type = new Type(method.getCpEntry(cpSlot).getReferenceType());
            return addNode(bci, new StaticFieldValueOp(clazz, name, type));
        }
        return false;
    }
    
    /**
     * invokespecial of <init> on a NewOp operand becomes a NewCallOp over all operands. Other
     * <init> calls read as this(...) when the referenced class equals the method's class and as
     * super(...) otherwise. invokestatic keeps its class, and every other invoke is a
     * VirtualCallOp named after the method.
     */
    private boolean createCallExpression(int bci, int byteCode, Node[] parameters, ByteCodeReader reader) {
        // method calls
        switch (byteCode) {
        case (0xb6): // invokevirtual
        case (0xb7): // invokespecial
        case (0xb8): // invokestatic
        case (0xb9): // invokeinterface
            int cpSlot = reader.readUint16();
            String name = method.getCpEntry(cpSlot).getReferenceName();
            Type type = new Type("L" + method.getCpEntry(cpSlot).getReferenceClass() + ";");
            String signature = method.getCpEntry(cpSlot).getReferenceType();
            NodeOp exp = null;
            if (byteCode == 0xb7) { // invokespecial
                if ("<init>".equals(name) && bci > 0) {
                    if (parameters[0].getOp() instanceof NewOp) {
                        // add to the NewOp branch (branches are set previously)
                        return addNode(bci, new NewCallOp(signature), parameters);
                    } else {
                        // some other type
                        if (type.toString().equals(method.getClassName())) {
                            exp = new VirtualCallOp("this", signature);
                        } else {
                            exp = new VirtualCallOp("super", signature);
                        }
                    }
                }
            } else if (byteCode == 0xb8) { // invokestatic
                exp = new StaticCallOp(type, name, signature);
            }
            if (exp == null) {
                exp = new VirtualCallOp(name, signature);
            }
            return addNode(bci, exp, parameters);
        default:
            return false;
        }
    }
    
    /**
     * Handles iinc instructions that createSideEffectBcis did not merge into something else. Plus
     * or minus one becomes the post form when a load precedes it, the pre form with the following
     * load as child when it is a registered side effect, and a plain pre form otherwise. Other
     * constants give slot += constant: iinc of slot 2 by -3 gives += with -3.
     */
    private boolean createIinc(int bci, int byteCode, ByteCodeReader reader) {
        // only the non-combined iinc statements are left here
        int slot = -1;
        int iincConst = Integer.MAX_VALUE;
        switch (byteCode) {
        case 0x84: // iinc
            slot = reader.readUint8();
            iincConst = reader.readInt8();
            break;
        case 0x184: // non-optimized iinc
            slot = reader.readUint16();
            iincConst = reader.readInt16();
            break;
        default:
            break;
        }
        if (slot >= 0) {
            // isSideeffect is decisive only for the iinc-before-load case; the post case is
            // registered too, but postIncBcis is checked first. Returning false while a
            // neighbouring load has no node lets createNodes retry later.
            boolean isSideeffect = sideEffectSources.containsKey(bci);
            Node prevNode = bci > 0 ? expressions[getPrevBci(bci)] : null;
            Node nextNode = expressions[getNextBci(bci)];
            if (iincConst == 1) {
                if (postIncBcis.contains(bci)) {
                    if (prevNode != null) {
                        return addNode(bci, new PostincNodeOp(), new Node(bci,
                                new LocalVarValueOp(null, new Type("I"), slot), prevNode));
                    } else {
                        return false;
                    }
                } else if (isSideeffect) {
                    if (nextNode != null) {
                        return addNode(bci, new PreincNodeOp(), new Node(bci,
                                new LocalVarValueOp(null, new Type("I"), slot)), nextNode);
                    } else {
                        return false;
                    }
                } else {
                    return addNode(bci, new PreincNodeOp(), new Node(bci,
                            new LocalVarValueOp(null, new Type("I"), slot)));
                }
            } else if (iincConst == -1) {
                if (postIncBcis.contains(bci)) {
                    if (prevNode != null) {
                        return addNode(bci, new PostdecNodeOp(), new Node(bci, new LocalVarValueOp(
                                null, new Type("I"), slot), prevNode));
                    } else {
                        return false;
                    }
                } else if (isSideeffect) {
                    if (nextNode != null) {
                        return addNode(bci, new PredecNodeOp(), new Node(bci,
                                new LocalVarValueOp(null, new Type("I"), slot)), nextNode);
                    } else {
                        return false;
                    }
                } else {
                    return addNode(bci, new PredecNodeOp(), new Node(bci,
                            new LocalVarValueOp(null, new Type("I"), slot)));
                }
            } else {
                assert !postIncBcis.contains(bci);
                return addNode(bci, new LocalVarOperationAndAssignOp("+", slot),
                        new Node(bci, new ConstantOp(new Type("I"), iincConst)));
            }
        }
        return false;
    }
    
    /**
     * Stores into a local slot. When the stored primitive value, looking through one cast, is
     * arithmetic whose left operand loads the same slot, a constant of one gives ++ or --, so x =
     * x - 1 becomes --x. Any other right operand gives a compound assignment, so x = x * 2 becomes
     * x *= 2; other values become a plain LocalVarAssignOp.
     */
    private boolean createLocalVariableAssignments(int bci, int byteCode, Node param, ByteCodeReader reader) {
        int slot = -1;

        switch (byteCode) {
        case (0x36): // istore
        case (0x37): // lstore
        case (0x38): // fstore
        case (0x39): // dstore
        case (0x3a): // astore
            slot = reader.readUint8();
            break;
        case (0x3b): // istore_0
        case (0x3f): // lstore_0
        case (0x43): // fstore_0
        case (0x47): // dstore_0
        case (0x4b): // astore_0
            slot = 0;
            break;
        case (0x3c): // istore_1
        case (0x40): // lstore_1
        case (0x44): // fstore_1
        case (0x48): // dstore_1
        case (0x4c): // astore_1
            slot = 1;
            break;
        case (0x3d): // istore_2
        case (0x41): // lstore_2
        case (0x45): // fstore_2
        case (0x49): // dstore_2
        case (0x4d): // astore_2
            slot = 2;
            break;
        case (0x3e): // istore_3
        case (0x42): // lstore_3
        case (0x46): // fstore_3
        case (0x4a): // dstore_3
        case (0x4e): // astore_3
            slot = 3;
            break;
        case 0x136: // non-optimized istore
        case 0x137: // non-optimized lstore
        case 0x138: // non-optimized fstore
        case 0x139: // non-optimized dstore
        case 0x13a: // non-optimized astore
            slot = reader.readUint16();
            break;
        default:
            break;
        }

        if (slot >= 0) {
            // Only primitive values can be increments or compound assignments; reference stores go
            // straight to the plain assignment at the end.
            if (param.getType().isPrimitive()) {
                // add post/pre increment operations
                Node opNode = param.getOp() instanceof CastOp ? param.getChild(0) : param;
                if (opNode.getOp() instanceof BinaryOp) {
                    if (opNode.getChild(0).getOp() instanceof LocalVarValueOp) {
                        String operator = ((BinaryOp) opNode.getOp()).getOperator();
                        int localSlot = ((LocalVarValueOp) opNode.getChild(0).getOp()).getSlot();
                        if (localSlot == slot) {
                            Node value = opNode.getChild(1);
                            int sign = getIncOrDec(operator, value);
                            if (sign != 0) {
                                return addNode(bci, sign == -1 ? new PredecNodeOp() : new PreincNodeOp(),
                                        new Node(bci, new LocalVarValueOp(null, value.getType(), slot)), param);
                            } else {
                                return addNode(bci, new LocalVarOperationAndAssignOp(operator, slot), value, param);
                            }
                        }
                    }
                }
            }
            return addNode(bci, new LocalVarAssignOp(slot), param);
        }
        return false;
    }
   
    /**
     * The same pattern for putfield: field name, field type and the identity of the object node
     * must all match the load inside the value. A dup_x1 or dup2_x1 right before the putfield
     * selects the pre form, otherwise the post form is used.
     */
    private boolean createInstanceFieldAssignments(int bci, int byteCode, Node obj, Node value, ByteCodeReader reader) {
        if (byteCode == 0xb5) { // putfield
            int cpSlot = reader.readUint16();
            String name = method.getCpEntry(cpSlot).getReferenceName();
            Type type = new Type(method.getCpEntry(cpSlot).getReferenceType());
            
            if (value.getType().isPrimitive()) {
                // add post/pre increment operations
                Node opNode = value.getOp() instanceof CastOp ? value.getChild(0) : value;
                if (opNode.getOp() instanceof BinaryOp) {
                    NodeOp leftOp = opNode.getChild(0).getOp();
                    if (leftOp instanceof InstanceFieldValueOp) {
                        String operator = ((BinaryOp) opNode.getOp()).getOperator();
                        String leftName = ((InstanceFieldValueOp) leftOp).getName();
                        Type leftType = ((InstanceFieldValueOp) leftOp).getType();
                        Node leftObj = opNode.getChild(0).getChild(0);
                        if (leftName.equals(name) && leftType.equals(type) && obj == leftObj) {
                            int sign = getIncOrDec(operator, opNode.getChild(1));
                            if (sign != 0) {
                                // a preceding dup_x1/dup2_x1 indicates a pre inc/dec
                                int prevCode = byteCodes[getPrevBci(bci)];
                                if (prevCode == 0x5a || prevCode == 0x5d) {
                                    return addNode(bci, sign == -1 ? new PredecNodeOp() : new PreincNodeOp(), new Node(
                                            bci, new InstanceFieldValueOp(value.getType(), name), obj, value));
                                } else {
                                    return addNode(bci, sign == -1 ? new PostdecNodeOp() : new PostincNodeOp(), new Node(
                                            bci, new InstanceFieldValueOp(value.getType(), name), obj, value));
                                }
                            } else {
                                return addNode(bci, new InstanceFieldOperationAndAssignOp(operator, name, type), obj, opNode.getChild(1), value);
                            }
                        }
                    }
                }
            }
            
            return addNode(bci, new InstanceFieldAssignOp(name), obj, value);
        }
        return false;
    }
    
    private boolean createStaticFieldAssignments(int bci, int byteCode, Node value, ByteCodeReader reader) {
        if (byteCode == 0xb3) { // putstatic
            int cpSlot = reader.readUint16();
            String name = method.getCpEntry(cpSlot).getReferenceName();
            Type signature = new Type(method.getCpEntry(cpSlot).getReferenceType());
            Type type = new Type("L" + method.getCpEntry(cpSlot).getReferenceClass() + ";");
            
            if (value.getType().isPrimitive()) {
                // add post/pre increment operations
                Node opNode = value.getOp() instanceof CastOp ? value.getChild(0) : value;
                if (opNode.getOp() instanceof BinaryOp) {
                    NodeOp leftOp = opNode.getChild(0).getOp();
                    if (leftOp instanceof StaticFieldValueOp) {
                        String operator = ((BinaryOp) opNode.getOp()).getOperator();
                        String leftName = ((StaticFieldValueOp) leftOp).getName();
                        Type leftSignature = ((StaticFieldValueOp) leftOp).getType();
                        // Matching uses the field name and descriptor of the putstatic and of the
                        // getstatic inside the value; dup or dup2 right before the putstatic
                        // selects the pre form.
                        if (leftName.equals(name) && signature.equals(leftSignature)) {
                            int sign = getIncOrDec(operator, opNode.getChild(1));
                            if (sign != 0) {
                                // a preceding dup/dup2 indicates a pre inc/dec
                                int prevCode = byteCodes[getPrevBci(bci)];
                                if (prevCode == 0x59 || prevCode == 0x5c) {
                                    return addNode(bci, sign == -1 ? new PredecNodeOp() : new PreincNodeOp(), new Node(
                                            bci, new StaticFieldValueOp(type, name, signature), opNode.getChild(1), value));
                                } else {
                                    return addNode(bci, sign == -1 ? new PostdecNodeOp() : new PostincNodeOp(), new Node(
                                            bci, new StaticFieldValueOp(type, name, signature), opNode.getChild(1), value));
                                }
                            } else {
                                return addNode(bci, new StaticFieldOperationAndAssignOp(operator, type, name, signature), opNode.getChild(1), value);
                            }
                        }
                    }
                }
            }
            
            return addNode(bci, new StaticFieldAssignOp(type, name, signature), value);
        }
        return false;
    }
    
    /**
     * The NewOp has no operands. The constructor call is attached to it later by
     * createCallExpression as a NewCallOp.
     */
    private boolean createNewStatement(int bci, int byteCode, ByteCodeReader reader) {
        // special for new Op
        if (byteCode != 0xbb /* new */) {
            return false;
        }
        int cpSlot = reader.readUint16();
        Type type = new Type(method.getCpEntry(cpSlot).asFieldDescriptor());
        return addNode(bci, new NewOp(type));
    }
    
    /**
     * Only the void return is handled here; value returns take one operand and are built by
     * createUnaryExpression.
     */
    private boolean createReturnStatement(int bci, int byteCode, ByteCodeReader reader) {        
        // special for return op
        if (byteCode != 0xb1 /* return */) {
            return false;
        }
        return addNode(bci, new ReturnOp());
    }
    
    /**
     * lcmp and the float and double compares become a CompareToOp, which the following if
     * instruction folds into a CompareToComparisonOp in createComparisonNode.
     */
    private boolean createCompareToExpressions(int bci, int byteCode, Node[] params, ByteCodeReader reader) {
        // comparisons of long, float and double values
        switch (byteCode) {
        case (0x94): // lcmp
        case (0x95): // fcmpl
        case (0x96): // fcmpg
        case (0x97): // dcmpl
        case (0x98): // dcmpg
            return addNode(bci, new CompareToOp(), params[0], params[1]);
        default:
            return false;
        }
    }

    /**
     * Conditional branches become comparison nodes that carry the operator text, its negation and
     * two targets: the fall-through instruction and the branch destination, both passed through
     * realTarget. With a CompareToOp operand the plain relational form is used, so lcmp followed
     * by ifge reads as a >= b; otherwise the unary form compares with 0 or null.
     */
    private boolean createComparisonNode(int bci, int byteCode, Node[] params, ByteCodeReader reader) {
        String binaryName = null;
        String negatedBinary = null;
        String unaryName = null;
        String negatedUnary = null;
        String compareToName = null;
        String negatedCompareTo = null;
        int target1 = -1;
        int target2 = -1;
        switch (byteCode) {
        // comparisons to 0 (e.g. <, ==)
        case (0x99): // ifeq
            unaryName = "== 0";
            negatedUnary = "!= 0";
            compareToName = "==";
            negatedCompareTo = "!=";
            break;
        case (0x9a): // ifne
            unaryName = "!= 0";
            negatedUnary = "== 0";
            compareToName = "!=";
            negatedCompareTo = "==";
            break;
        case (0x9b): // iflt
            unaryName = "< 0";
            negatedUnary = ">= 0";
            compareToName = "<";
            negatedCompareTo = ">=";
            break;
        case (0x9c): // ifge
            unaryName = ">= 0";
            negatedUnary = "< 0";
            compareToName = ">=";
            negatedCompareTo = "<";
            break;
        case (0x9d): // ifgt
            unaryName = "> 0";
            negatedUnary = "<= 0";
            compareToName = ">";
            negatedCompareTo = "<=";
            break;
        case (0x9e): // ifle
            unaryName = "<= 0";
            negatedUnary = "> 0";
            compareToName = "<=";
            negatedCompareTo = ">";
            break;

        // comparison of two integers (e.g. <, ==)
        case (0x9f): // if_icmpeq
            binaryName = "==";
            negatedBinary = "!=";
            break;
        case (0xa0): // if_icmpne
            binaryName = "!=";
            negatedBinary = "==";
            break;
        case (0xa1): // if_icmplt
            binaryName = "<";
            negatedBinary = ">=";
            break;
        case (0xa2): // if_icmpge
            binaryName = ">=";
            negatedBinary = "<";
            break;
        case (0xa3): // if_icmpgt
            binaryName = ">";
            negatedBinary = "<=";
            break;
        case (0xa4): // if_icmple
            binaryName = "<=";
            negatedBinary = ">";
            break;

        // comparison of references (==, !=)
        case (0xa5): // if_acmpeq
            binaryName = "==";
            negatedBinary = "!=";
            break;
        case (0xa6): // if_acmpne
            binaryName = "!=";
            negatedBinary = "==";
            break;

        // ifnull and ifnonnull
        case (0xc6): // ifnull
            unaryName = "== null";
            negatedUnary = "!= null";
            break;
        case (0xc7): // ifnonnull
            unaryName = "!= null";
            negatedUnary = "== null";
            break;

        default:
            break;
        }
        
        if (binaryName != null || unaryName != null) {
            // real targets not immediate targets (because of goto statements) - loop continue
            // and break gotos are kept as targets
            target1 = realTarget(bci + ByteCode.getSize(bci, method));
            // The branch operand is a signed 16-bit offset relative to bci.
            target2 = realTarget(reader.readInt16() + bci);
        }
        
        if (binaryName != null) {
            return addNode(bci, new BinaryComparisonOp(binaryName, negatedBinary, target1, target2), params[0], params[1]);
        } else if (unaryName != null) {
            // The CompareToOp's two operands make it read as a binary relation, so the
            // single-operand test against 0 does not apply.
            if (params[0].getOp() instanceof CompareToOp) {
                return addNode(bci, new CompareToComparisonOp(compareToName, negatedCompareTo, target1, target2), params[0]);                
            }
            return addNode(bci, new UnaryComparisonOp(unaryName, negatedUnary, target1, target2), params[0]);  
        }
        
        return false;
    }

    /**
     * Follows chains of goto and goto_w to their final destination. Gotos classified as loop
     * continue or break are returned as they are, so loop structure keeps them. Example: target 30
     * holding goto 50, where 50 holds goto 80, yields 80.
     */
    private int realTarget(int bci) {
        int byteCode = ByteCode.getByteCode(bci, method);
        if (whileTrueLoopContinues.contains(bci) || javacLoopContinues.contains(bci) || eclipseLoopContinues.contains(bci) || loopBreaks.contains(bci)) {
            // loop continue or break gotos are not followed
            return bci;
        }
        if (byteCode == 0xa7) {
            // goto
            ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + 1);
            return realTarget(bci + reader.readInt16());
        } else if (byteCode == 0xc8) {
            // goto_w
            ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + 1);
            return realTarget(bci + reader.readInt32());
        }
        return bci;
    }

    /**
     * Builds a OneParameterTestOp for ifne when both the branch destination b1 and the following
     * instruction b2 already have nodes.
     */
    private boolean createBooleanExpression(int bci, int byteCode, Node[] parameters, ByteCodeReader reader) {
        if (byteCode != 0x9a /* ifne */) {
            return false;
        }
        int b1 = bci + reader.readInt16();
        int b2 = bci + ByteCode.getSize(bci, method);
        Node b1Node = expressions[b1];
        Node b2Node = expressions[b2];
        Node condNode = parameters[0];
        if(b1Node == null || b2Node == null || condNode == null) {
            return false;
        }
        return addNode(bci, new OneParameterTestOp("!= 0"), condNode, b1Node, b2Node);
    }
    
    /**
     * Central point through which nodes enter expressions; a null op returns false and changes
     * nothing. Trailing null operands are dropped, so (a, b, null, null) becomes (a, b), while
     * nulls before a non-null operand stay. Any node already at bci is overwritten.
     */
    private boolean addNode(int bci, NodeOp op, Node... rawParams) {
        // remove all null parameter from the end of the list  
        Node[] params = rawParams;
        while (params.length > 0 && params[params.length - 1] == null) {
            Node[] newParams = new Node[params.length - 1];
            System.arraycopy(params, 0, newParams, 0, newParams.length);
            params = newParams;
        }
        
        Node node = op != null ? new Node(bci, op, params) : null;
        if (debug && op != null) {
            System.out.print(
                    "Added " + bci + " (" + op.getClass().getSimpleName() + ") ->" + Arrays.toString(node.getChildBcis()) + " " + tsc.getUsedArgs(bci) + ": ");
            AnnotatedPrintStreamImpl annotatedStream = new AnnotatedPrintStreamImpl();
            node.printOn(new NodePrinter(annotatedStream, method), false);
            for (String line : annotatedStream.getResult()) {
                System.out.println(line);
            }
        }
        
        if (node != null) {
            // When bci is a registered side effect, the new node becomes the value getFullyDefined
            // hands to later users of that source, and bci leaves the pending list. An emptied
            // list is removed so that those users are no longer held back.
            if (sideEffectSources.containsKey(bci)) {
                int[] sources = sideEffectSources.get(bci);
                sideEffectNodes.put(new Bcis(sources), node);
                
                // also remove from the bcis map (local variable stores!)
                ArrayList<Integer> bcis = sideEffectBcis.get(new Bcis(sources));
                if (bcis != null) {
                    bcis.remove(Integer.valueOf(bci));
                    if (debug) {
                        System.out.println("Added for side effect at " + Arrays.toString(sources));
                    }
                    if (bcis.size() == 0) {
                        sideEffectBcis.remove(new Bcis(sources));
                    }
                }
            }
            expressions[bci] = node;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns 1 for a step up by one, -1 for a step down by one and 0 otherwise. '+' with 1 gives
     * 1, '+' with -1 gives -1, '-' with 1 gives -1 and '-' with -1 gives 1. Only constant operands
     * of the four boxed numeric types count, and any other operator gives 0.
     */
    private int getIncOrDec(String operation, Node value) {
        if (!(value.getOp() instanceof ConstantOp)) {
            return 0;
        }
        Object constant = ((ConstantOp) value.getOp()).getValue();
        boolean isMinusOne = false;
        boolean isPlusOne = false;
        // check if value is one or minus one
        if (constant instanceof Integer) {
            isMinusOne = (Integer) constant == -1;
            isPlusOne = (Integer) constant == 1;
        } else if (constant instanceof Long) {
            isMinusOne = (Long) constant == -1L;
            isPlusOne = (Long) constant == 1L;
        } else if (constant instanceof Float) {
            isMinusOne = (Float) constant == -1F;
            isPlusOne = (Float) constant == 1F;
        } else if (constant instanceof Double) {
            isMinusOne = (Double) constant == -1D;
            isPlusOne = (Double) constant == 1D;
        }
        if (operation.equals("+")) {
            return isMinusOne ? -1 : (isPlusOne ? 1 : 0);
        } else if (operation.equals("-")) {
            return isMinusOne ? 1 : (isPlusOne ? -1 : 0);
        }
        return 0;
    }
    
    /**
     * Returns a cover with nop instructions.
     */
    private Node[] getCover(int startBci, int endBci) {
        // Puts a NopOp node at each instruction start in [startBci, endBci), replacing any node
        // there, and returns them in bci order. createNodes never rebuilds these slots because it
        // only tries empty ones.
        ArrayList<Node> result = new ArrayList<Node>();
        for (int i = startBci; i < endBci; i++) {
            if (byteCodes[i] != -1) {
                addNode(i, new NopOp());
                result.add(expressions[i]);
            }
        }
        return result.toArray(new Node[result.size()]);
    }
    
    /**
     * When a class literal sequence starts at bci, one ConstantOp with the text Name.class stands
     * for all of it. The matched range is covered with NopOp nodes that become its children, and
     * the class comes from the ldc or ldc_w found by counting instructions: the third for the
     * first pattern, the fifth for the second.
     */
    private boolean createForByteCodeSequences(int bci) {
        int ldcBci = -1;
        int end;
        if ((end = classSequence1.matchEnd(byteCodes, lens, bci)) != bci) {
            ldcBci = getNextBci(getNextBci(bci));
        } else
            if ((end = classSequence2.matchEnd(byteCodes, lens, bci)) != bci) {
                ldcBci = getNextBci(getNextBci(getNextBci(getNextBci(bci))));
            }
        if (ldcBci != -1) {
            int ldcCode = byteCodes[ldcBci];
            ByteCodeReader reader = new ByteCodeReader(method.getCode(), ldcBci + ByteCode.getByteCodeParameterOffset(ldcCode));
            int cpIndex = ldcCode == 0x12 ? reader.readUint8() : reader.readUint16();
            ConstantPoolEntry entry = method.getCpEntry(cpIndex);
            // getCover runs before addNode, so its NopOp at bci is immediately replaced by the
            // ConstantOp while remaining its first child.
            return addNode(bci, new ConstantOp(new Type("Ljava/lang/Class;"), entry.getExternalClass() + ".class"), getCover(bci, end));
        }
        return false;
    }
    
    /**
     * Builds a SwitchOp whose first child is the selector, followed by one scope per distinct case
     * target and a default scope when the default lies before the switch end. Cases that share a
     * target are grouped, and targets equal to the default are dropped.
     */
    private boolean createSwitchExpression(int bci, int byteCode, Node parameter, ByteCodeReader reader) {
        if (byteCode != 0xab /* lookupswitch */ && byteCode != 0xaa /* tableswitch */) {
            return false;
        }
        
        // determine default bci
        int pos = (bci + 4) & ~3;
        // Uses the same alignment as the constructor: (bci + 4) & ~3 rounds up to the first
        // four-byte boundary after the opcode; for bci 9 this gives 13 & ~3 = 12.
        ByteCodeReader bcr = new ByteCodeReader(method.getCode(), pos);
        int defaultTarget = bci + bcr.readInt32();
        
        // determine all targets
        Map<Integer, List<Integer> /* list of case values */> target2Cases = new HashMap<Integer, List<Integer>>();
        if (byteCode == 0xab) { // lookupswitch
            int pairs = bcr.readInt32();
            for (int i = 0; i < pairs; i++) {
                int match = bcr.readInt32();
                int target = bci + bcr.readInt32();
                if (target != defaultTarget) {
                    // not default target
                    List<Integer> cases = target2Cases.get(target);
                    if (cases == null) {
                        cases = new ArrayList<Integer>();
                        target2Cases.put(target, cases);
                    }
                    cases.add(match);
                }
            }
        } else if (byteCode == 0xaa) { // tableswitch
            int low = bcr.readInt32();
            int high = bcr.readInt32();
            for (int i = 0; i < high - low + 1; i++) {
                int target = bci + bcr.readInt32();
                if (target != defaultTarget) {
                    // not default target
                    List<Integer> cases = target2Cases.get(target);
                    if (cases == null) {
                        cases = new ArrayList<Integer>();
                        target2Cases.put(target, cases);
                    }
                    cases.add(low + i);
                }
            }
        }
        // Sorted ascending, so each case block ends where the next one begins; the LinkedHashMap
        // keeps that order for the SwitchOp.
        List<Integer> sortedTargets = new ArrayList<Integer>(target2Cases.keySet());
        Collections.sort(sortedTargets);
        
        // convert to data structure for SwitchOp
        Map<Integer, int[]> resultCases = new LinkedHashMap<Integer, int[]>();
        for (int i = 0; i < sortedTargets.size(); i++) {
            Integer target = sortedTargets.get(i);
            List<Integer> cases = target2Cases.get(target);
            int[] primitives = new int[cases.size()];
            for (int j = 0; j < cases.size(); j++) {
                primitives[j] = cases.get(j).intValue();
            }
            resultCases.put(target, primitives);
            if (debug) {
                System.out.print("case ");
                for (int c : cases) {
                    System.out.print(c);
                    System.out.print(' ');
                }
                System.out.println();
            }
        }
        
        // the parameter combined with scopes
        List<Node> children = new ArrayList<Node>();
        children.add(parameter);
        
        // prepare the SwitchOp
        SwitchOp op = new SwitchOp(resultCases, defaultTarget);
        // add all targets to children
        int[] jumpTargets = op.getTargets();
        int switchEnd = op.getDefaulBci();
        // switchEnd starts at the default target and grows to the farthest destination of any jump
        // that leaves a case block; jsr calls are ignored. Example: cases at 40 and 60, default at
        // 80 and a goto at 57 to 100 give switchEnd 100.
        for (int i = 0; i < jumpTargets.length; i++) {
            int blockEnd = i + 1 < jumpTargets.length ? jumpTargets[i + 1] : op.getDefaulBci();
            // determine previous bcis for block
            int[] followingBcis = cfa.getFollowingBcis(jumpTargets[i], blockEnd);
            int[] previousBcis = cfa.getPreviousBcis(followingBcis);
            // determine last goto instruction as switch end
            for (int caseBci : previousBcis) {
                if (caseBci >= jumpTargets[i] && caseBci < blockEnd && byteCodes[caseBci] != 0xa8 /* jsr */ && byteCodes[caseBci] != 0xc9 /* jsr_w */) {
                    if (ByteCode.isJump(byteCodes[caseBci])) {
                        int target = caseBci + ByteCode.getJumpOffset(byteCodes[caseBci], new ByteCodeReader(method.getCode(), caseBci));
                        switchEnd = Math.max(switchEnd, target);
                    }
                }
            }
            // add child
            children.add(new Node(jumpTargets[i], new ScopeOp(new Scope(jumpTargets[i], blockEnd))));
        }
        // add in another loop as long as we do not know the correct switch end point
        for (int i = 0; i < jumpTargets.length; i++) {
            // A second pass is needed because switchEnd is known only after all blocks were seen.
            // Jumps to it become BreakOp nodes.
            int blockEnd = i + 1 < jumpTargets.length ? jumpTargets[i + 1] : op.getDefaulBci();
            // determine previous bcis for block
            int[] followingBcis = cfa.getFollowingBcis(jumpTargets[i], blockEnd);
            int[] previousBcis = cfa.getPreviousBcis(followingBcis);
            // check for all goto instructions if they jump to the endpoint -> break
            for (int caseBci : previousBcis) {
                if (caseBci >= jumpTargets[i] && caseBci < blockEnd && byteCodes[caseBci] != 0xa8 /* jsr */ && byteCodes[caseBci] != 0xc9 /* jsr_w */) {
                    if (ByteCode.isJump(byteCodes[caseBci])) {
                        int target = caseBci + ByteCode.getJumpOffset(byteCodes[caseBci], new ByteCodeReader(method.getCode(), caseBci));
                        if (target == switchEnd) {
                            // break statement
                            assert expressions[bci] == null;
                            addNode(caseBci, new BreakOp(target));
                        }
                    }
                }
            }
        }
        // the default case does not have to be the last case, check if the default statement
        // has a 'goto' to the general switch end point!
        if (op.getDefaulBci() < switchEnd) {
            // determine previous bcis for block
            int[] followingBcis = cfa.getFollowingBcis(op.getDefaulBci(), switchEnd);
            int[] previousBcis = cfa.getPreviousBcis(followingBcis);
            // check for all goto instructions if they jump to the endpoint -> break
            for (int caseBci : previousBcis) {
                if (caseBci >= op.getDefaulBci() && caseBci < switchEnd && byteCodes[caseBci] != 0xa8 /* jsr */ && byteCodes[caseBci] != 0xc9 /* jsr_w */) {
                    if (ByteCode.isJump(byteCodes[caseBci])) {
                        int target = caseBci + ByteCode.getJumpOffset(byteCodes[caseBci], new ByteCodeReader(method.getCode(), caseBci));
                        if (target == switchEnd) {
                            // break statement
                            assert expressions[bci] == null;
                            addNode(caseBci, new BreakOp(target));
                        }
                    }
                }
            }
            // add default statement
            children.add(new Node(op.getDefaulBci(), new ScopeOp(new Scope(op.getDefaulBci(), switchEnd))));
        }
        
        // The default scope was added above only when some case jumps past the default target.
        // Otherwise the default target itself is where the switch ends.
        return addNode(bci, op, children.toArray(new Node[children.size()]));
    }
    
    /**
     * The monitor operand is expected to be the store that saved the lock object in a local, so it
     * is cast to LocalVarAssignOp. That store is hidden behind a NopOp and its value becomes the
     * lock expression. The block runs from after monitorenter to the start of the monitor-exit
     * handler marked by the constructor.
     */
    private boolean createSynchronizedBlock(int bci, int byteCode, Node parameter, ByteCodeReader reader) {
        if (byteCode != 0xc2 /* monitorenter */) {
            return false;
        }
        int synchronizedEnd = -1;
        for (ExceptionTableEntry entry : method.getExceptionTable()) {
            // The handler's protected range must begin right after monitorenter; its target marks
            // the end of the synchronized block, and when no such entry exists building stops.
            if (entry.isSynchronizedFinally() && entry.getStart() == bci + lens[bci]) {
                synchronizedEnd = entry.getTarget();
                break;
            }
        }
        if (synchronizedEnd < 0) {
            throw new IllegalStateException("Exception table entry for synchronized block starting at byte code index " + bci
                + " not found");
        }
        assert synchronizedEnd > bci;
        LocalVarAssignOp op = (LocalVarAssignOp) parameter.getOp();
        addNode(parameter.getBci(), new NopOp(), parameter);
        return addNode(bci, new SynchronizedOp(op.getSlot()), parameter.getChild(0),
                new Node(bci, new ScopeOp(new Scope(bci + lens[bci], synchronizedEnd))));
    }
    
    /**
     * Analyzes back jumps.
     */
    private void createLoops() {
        // Classifies each backward jump in stages. First come gotos whose loop is left only
        // through gotos (whileTrueLoops), then the remaining gotos (javacWhileForLoops, with extra
        // gotos to the same head made continues). Then conditional back jumps of loops entered
        // other than at their top (eclipseWhileForLoops), and those entered only at the top
        // (doWhileLoops). Each stage removes its bcis from backJumps, and gotos leaving any loop
        // become breaks.
        assert hasBackJumps;
        
        // initialize 'not yet determined' back jumps with all visible back jumps
        Set<Integer> backJumps = new HashSet<Integer>();
        for (int bci = 0; bci < jumpTargetBcis.length; bci++) {
            if (jumpTargetBcis[bci] != -1 && jumpTargetBcis[bci] < bci) {
                backJumps.add(bci);
                if (debug) {
                    int nextBci = bci + ByteCode.getSize(bci, method);
                    System.out.println("Back jump detected at byte code index " + bci + ", target " + jumpTargetBcis[bci] +
                            ", previous " + Arrays.toString(cfa.getPreviousBcis(jumpTargetBcis[bci], nextBci)) + ", following " +
                            Arrays.toString(cfa.getFollowingBcis(jumpTargetBcis[bci], nextBci)));
                }
            }
        }
        
        // preparation finished, do the real back jump check now
        for (int bci : backJumps) {
            
            // unconditional back jumps -> forever loop
            if (byteCodes[bci] != 0xa7 /* goto */ && byteCodes[bci] != 0xc8 /* goto_w */) {
                continue;
            }
            
            // a sequence of back jumps leads to the loop start, look for the lowest target bci
            // of the back jumps within the loop
            int loopStart = jumpTargetBcis[bci];
            // Back jumps nested inside the range may reach further back, so the start is widened
            // until none does. Example: a goto at 90 to 50, with a back jump at 70 targeting 20,
            // gives loop start 20.
            boolean repeat = true;
            while (repeat) {
                repeat = false;
                for (int otherLoopBci : backJumps) {
                    if (otherLoopBci == bci) {
                        // same bci
                        continue;
                    }
                    if (loopStart < otherLoopBci && otherLoopBci < bci) {
                        // a previous loop
                        int otherLoopStart = jumpTargetBcis[otherLoopBci];
                        if (otherLoopStart < loopStart) {
                            // loop start is smaller
                            loopStart = otherLoopStart;
                            repeat = true;
                            break;
                        }
                    }
                }
            }
            
            // loop entry/exit points
            int[] following = cfa.getFollowingBcis(loopStart, bci + ByteCode.getSize(bci, method));
            // following holds the points where control leaves the range, and previous holds the
            // instructions that lead to them.
            int[] previous = cfa.getPreviousBcis(following);
            
            // check if the statement is a 'while(true) {}'
            boolean isWhileTrue = true;
            // If any instruction inside the range other than a goto leads out of it, the loop has
            // a conditional exit and is not while(true).
            for (int prev : previous) {
                if (prev >= loopStart && prev <= bci && byteCodes[prev] != 0xa7 /* goto */ && byteCodes[prev] != 0xc8 /* goto_w */) {
                    // there is a previous value inside of the loop which necessitates another loop construct
                    isWhileTrue = false;
                    break;
                }
            }
            
            if (isWhileTrue) {
                whileTrueLoops.add(bci);
                if (debug) {
                    System.out.println("Potential 'while(true)' loop detected: [" + loopStart + ".." + bci + "]");
                }
                // search for all gotos to the loop end (continue)
                for (int i = loopStart; i < bci; i++) {
                    // Gotos inside the loop that target the back jump itself act as continue.
                    if ((byteCodes[i] == 0xa7 || byteCodes[i] == 0xc8) && jumpTargetBcis[i] == bci) {
                        whileTrueLoopContinues.add(i);
                        if (debug) {
                            System.out.println("Potential 'continue' in 'while(true)' loop detected: [" + i + "]");
                        }
                    }
                }
            }
        }
        
        backJumps.removeAll(whileTrueLoops);
        
        // the remaining unconditional back jumps are loops compiled
        // by javac (while(){} and for(...){})
        
        for (int bci : backJumps) {
            
            // all remaining gotos can be taken as 'while(){}' or 'for(...){}' loop end
            // that were compiled by javac
            if (byteCodes[bci] == 0xa7 /* goto */ || byteCodes[bci] == 0xc8 /* goto_w */) {
                javacWhileForLoops.add(bci);
            }
            
        }
        
        backJumps.removeAll(javacWhileForLoops);
        
        // detect multiple loop ends and remove every but the one with the highest bci
        Map<Integer, List<Integer>> start2End = new HashMap<Integer, List<Integer>>();
        // When several gotos return to the same head, the one with the highest bci ends the loop
        // and the others are continues. Example: gotos at 60 and 90 both back to 20 keep 90 as the
        // loop end and mark 60 as a continue.
        for (int bci : javacWhileForLoops) {
            int loopStart = jumpTargetBcis[bci];
            List<Integer> list = start2End.get(loopStart);
            if (list == null) {
                list = new ArrayList<Integer>();
                start2End.put(loopStart, list);
            }
            list.add(bci);
        }
        for (Map.Entry<Integer, List<Integer>> entry : start2End.entrySet()) {
            if (entry.getValue().size() > 1) {
                // multiple entries for given start - take the highest
                int maxValue = 0;
                for (int bci : entry.getValue()) {
                    maxValue = Math.max(maxValue, bci);
                }
                javacLoopContinues.addAll(entry.getValue());
                javacLoopContinues.remove(maxValue);
            }
        }
        
        javacWhileForLoops.removeAll(javacLoopContinues);
        
        if (debug) {
            for (int bci : javacWhileForLoops) {
                System.out.println("Potential 'for(...)' or 'while(...)' loop compiled by javac detected: [" + jumpTargetBcis[bci] + ".." + bci + "]");
            }
            for (int bci : javacLoopContinues) {
                System.out.println("Potential 'continue' in 'while(...)' loop compiled by javac detected: [" + bci + "]");
            }
        }

        Map<Integer, Integer> eclipseLoopStart = new HashMap<Integer, Integer>();
        int before;
        // Repeats until a round finds nothing new, because a loop found in one round can widen the
        // start of another in the next.
        do {
            before = eclipseWhileForLoops.size();
            // check for all remaining back jumps
            for (int bci : backJumps) {
                
                if (eclipseWhileForLoops.contains(bci)) {
                    // already handled
                    continue;
                }
                
                int loopStart = jumpTargetBcis[bci];
                boolean repeat = true;
                while (repeat) {
                    repeat = false;
                    for (int otherLoopBci : eclipseWhileForLoops) {
                        if (loopStart < otherLoopBci && otherLoopBci < bci) {
                            // a previous loop
                            int otherLoopStart = eclipseLoopStart.get(otherLoopBci);
                            if (otherLoopStart < loopStart) {
                                // loop start is smaller
                                loopStart = otherLoopStart;
                                repeat = true;
                                break;
                            }
                        }
                    }
                }
                
                // previous lists the instructions leading into the range and following lists their
                // targets, the entry points. An entry at loopStart rules out this shape, and the
                // single entry inside the range becomes the continue target.
                int[] previous = cfa.getPreviousBcis(loopStart, bci + ByteCode.getSize(bci, method));
                int[] following = cfa.getFollowingBcis(previous);
                
                boolean isEclipseLoop = true;
                for (int follow : following) {
                    if (follow == loopStart) {
                        // back jump to a loop entry from outside, not the eclipse suspicion
                        isEclipseLoop = false;
                        break;
                    }
                }
                
                // following.length > 0 excludes ranges that nothing enters from outside.
                if (following.length > 0 && isEclipseLoop) {
                    // the bci is a exit of a while(...){} loop compiled by eclipse
                    eclipseWhileForLoops.add(bci);
                    eclipseLoopStart.put(bci, loopStart);
                    if (debug) {
                        System.out.println("Potential 'for(...)' or 'while(...)' loop compiled by eclipse detected: [" + loopStart + ".." + bci + "]");
                    }
                    
                    // search for all continues
                    
                    // only one entry point possible
                    int continueTarget = -1;
                    for (int i : following) {
                        if (i >= loopStart && i <= bci) {
                            assert continueTarget == -1;
                            continueTarget = i; 
                        }
                    }
                    assert continueTarget != -1;
                    for (int i = loopStart; i <= bci; i++) {
                        if ((byteCodes[i] == 0xa7 || byteCodes[i] == 0xc8)  && jumpTargetBcis[i] == continueTarget) {
                            eclipseLoopContinues.add(i);
                            if (debug) {
                                System.out.println("Potential 'continue' in 'while(...)' loop compiled by eclipse detected: [" + i + "]");
                            }
                        }
                    }
                }
            }
        } while (eclipseWhileForLoops.size() != before);
        backJumps.removeAll(eclipseWhileForLoops);
        
        for (int bci : backJumps) {
            
            // all other conditional jumps not yet found are probably 'do...while(...)'
            if (byteCodes[bci] == 0xa7 /* goto */ || byteCodes[bci] == 0xc8 /* goto_w */ || byteCodes[bci] == 0xa8 /* jsr */ || byteCodes[bci] == 0xc9 /* jsr_w */) {
                continue;
            }
            
            // check if the loop is only entered at its start, if yes, we can take it for a loop
            int loopStart = jumpTargetBcis[bci];
            // Only conditional back jumps get here. Every entry from outside must land on
            // loopStart; an entry elsewhere in the range rules out the do-while reading.
            int[] previous = cfa.getPreviousBcis(loopStart, bci + ByteCode.getSize(bci, method));
            int[] following = cfa.getFollowingBcis(previous);
            boolean isDoWhile = true;
            for (int follow : following) {
                if (follow >= loopStart && follow <= bci && follow != loopStart) {
                    isDoWhile = false;
                    break;
                }
            }
            
            if (isDoWhile) {
                // it is a do...while(...) loop
                doWhileLoops.add(bci);
                if (debug) {
                    System.out.println("Potential 'do...while(...)' loop detected: [" + loopStart + ".." + bci + "]");
                }
            }
            
        }
        
        backJumps.removeAll(doWhileLoops);
        
        if (debug) {
            for (int bci : backJumps) {
                System.out.println("Unknown back jump at " + bci + ", target " + jumpTargetBcis[bci]);
            }
        }

        // search for 'break'
        Set<Integer> loops = new HashSet<Integer>();
        // For every classified loop, each goto inside it that leads to an exit of the range is a
        // break. realTarget and getLargestGoto then stop at these gotos.
        loops.addAll(whileTrueLoops);
        loops.addAll(javacWhileForLoops);
        loops.addAll(eclipseWhileForLoops);
        loops.addAll(doWhileLoops);
        for (int bci : loops) {
            // determine the loop exits and search for 'break'
            int loopStart = jumpTargetBcis[bci];
            int[] following = cfa.getFollowingBcis(loopStart, bci + ByteCode.getSize(bci, method));
            int[] previous = cfa.getPreviousBcis(following);
            // check for all jumps if they jump to the following (outside of the loop)
            for (int prev : previous) {
                if (prev >= loopStart && prev <= bci && (byteCodes[prev] == 0xa7 /* goto */ || byteCodes[prev] == 0xc8 /* goto_w */)) {
                    loopBreaks.add(prev);
                    if (debug) {
                        System.out.println("Potential 'break' in loop [" + loopStart + ".." + bci + "] detected: [" + prev + "]");
                    }
                }
            }
        }
        
    }

    /**
     * Create 'continue' and 'break' nodes.
     */
    private boolean createContinueBreak(int bci) {
        // Turns the gotos classified by createLoops into ContinueOp or BreakOp nodes that hold the
        // goto's target. checkForExpression runs this before resolving operands, since a goto has
        // none.
        if (whileTrueLoopContinues.contains(bci)) {
            return addNode(bci, new ContinueOp(jumpTargetBcis[bci]));
        }
        if (javacLoopContinues.contains(bci)) {
            return addNode(bci, new ContinueOp(jumpTargetBcis[bci]));
        }
        if (eclipseLoopContinues.contains(bci)) {
            return addNode(bci, new ContinueOp(jumpTargetBcis[bci]));
        }
        if (loopBreaks.contains(bci)) {
            return addNode(bci, new BreakOp(jumpTargetBcis[bci]));
        }
        return false;
    }

    /**
     * Places a WhileTrueOp at each while(true) back goto, with a scope from the loop head to that
     * goto. A parentless node already at the goto is kept as a child of the scope node, and
     * assignScopes fills the scope later.
     */
    private void createUnconditionalLoops() {
        
        // finalize 'while(true)', set scope
        for (int bci : whileTrueLoops) {
            int start = jumpTargetBcis[bci];
            Node node = expressions[bci];
            if (node != null && node.getParent() == null) {
                addNode(bci, new WhileTrueOp(), new Node(bci, new ScopeOp(new Scope(start, bci)), node));
            } else {
                addNode(bci, new WhileTrueOp(), new Node(bci, new ScopeOp(new Scope(start, bci))));
            }
        }
    }
    
    /**
     * Value key for int arrays of source bcis: equality and hash follow the array contents, so two
     * arrays with the same bcis map to one entry. The array is stored without copying and must not
     * change while it is used as a key.
     */
    private static final class Bcis {
        
        public final int[] bcis;
        
        public Bcis(int[] bcis) {
            this.bcis = bcis;
        }
        
        @Override
        public int hashCode() {
            return Arrays.hashCode(bcis);
        }
       
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Bcis) {
                return Arrays.equals(bcis, ((Bcis) obj).bcis);
            }
            return false;
        }
        
    }
    
}
