/*
 * Helpers for walking method code. getByteCode reads the opcode at a bci and folds a wide prefix
 * into the 0x100 range, and getSize, getJumpOffset and the predicates all take that combined
 * value. getSize reads switch operands from the code to get their variable length; other lengths
 * come from SIZES. getName and getMatchingByteCodes map between values and mnemonics, _wide forms
 * included.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static knowledge about single byte code instructions: mnemonics, lengths and operand layout.
 * An instruction behind a wide prefix is reported as 0x100 plus its base opcode, e.g. 0x115 for
 * wide iload; its operands then start two bytes after the instruction's bci.
 */
public final class ByteCode implements Opcodes {

	public static final int TABLE_SWITCH = TABLESWITCH;
	public static final int LOOKUP_SWITCH = LOOKUPSWITCH;

	private static final String[] NAMES = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
		"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
		"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
		"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
		"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
		"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
		"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
		"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
		"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
		"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
		"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
		"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
		"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
		"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
		"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
		"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
		"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
		"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
		"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
		"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow",
		"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
		"goto_w", "jsr_w", "breakpoint"
	};

	/**
	 * Instruction lengths in bytes, including the opcode. 0 marks the switches and the wide
	 * prefix, whose length depends on the code around them.
	 */
	private static final int[] SIZES = {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x00
		2, 3, 2, 3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, // 0x10
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x20
		1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, // 0x30
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x40
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x50
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x60
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x70
		1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0x80
		1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, // 0x90
		3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 0, 0, 1, 1, 1, 1, // 0xa0
		1, 1, 3, 3, 3, 3, 3, 3, 3, 5, 5, 3, 2, 3, 1, 1, // 0xb0
		3, 3, 1, 1, 0, 4, 3, 3, 5, 5, 1, // 0xc0
	};

	/**
	 * The opcodes that may follow a wide prefix.
	 */
	private static final int[] WIDENABLE = {
		ILOAD, LLOAD, FLOAD, DLOAD, ALOAD, ISTORE, LSTORE, FSTORE, DSTORE, ASTORE, IINC, RET
	};

	private ByteCode() {
	}

	/**
	 * @return the opcode at the given bci; 0x100 plus the base opcode for a wide instruction
	 */
	public static int getByteCode(int bci, MethodInfo method) {
		byte[] code = method.getCode();
		// Masked to 0..255 because Java bytes are signed; without the mask, opcodes above 0x7f
		// would be negative.
		int byteCode = code[bci] & 0xff;
		if (byteCode == WIDE) {
			// Requires bci + 1 to lie inside the code array; a wide prefix on the last byte throws
			// ArrayIndexOutOfBoundsException.
			return 0x100 | (code[bci + 1] & 0xff);
		}
		return byteCode;
	}

	/**
	 * @return the number of bytes from the start of an instruction to its first operand
	 */
	public static int getByteCodeParameterOffset(int byteCode) {
		// The wide prefix adds one byte in front of the operands, so wide forms have offset 2 and
		// all others 1.
		return byteCode > 0xff ? 2 : 1;
	}

	/**
	 * @return the length in bytes of the instruction at the given bci
	 */
	public static int getSize(int bci, MethodInfo method) {
		int byteCode = getByteCode(bci, method);
		// The other wide forms are prefix, opcode and a two-byte index: 4 bytes in all.
		if (byteCode > 0xff) {
			// wide iinc carries a two-byte index and a two-byte increment
			return byteCode == (0x100 | IINC) ? 6 : 4;
		}
		if (byteCode == TABLESWITCH || byteCode == LOOKUPSWITCH) {
			// operands start at the next multiple of 4 after the opcode
			int pos = (bci + 4) & ~3;
			// Reading starts at pos + 4, past the default offset, so the next ints are low and
			// high for tableswitch or the pair count for lookupswitch.
			ByteCodeReader reader = new ByteCodeReader(method.getCode(), pos + 4);
			if (byteCode == TABLESWITCH) {
				int low = reader.readInt32();
				int high = reader.readInt32();
				// After the padding come default, low and high (12 bytes), then one 4-byte offset
				// per case. Example: a tableswitch at bci 5 gives pos 8, and low 0 with high 2
				// gives 8 + 12 + 12 - 5 = 27 bytes.
				return pos + 12 + 4 * (high - low + 1) - bci;
			}
			int pairs = reader.readInt32();
			// Default and pair count take 8 bytes, then 8 bytes per match-offset pair. Example: a
			// lookupswitch at bci 0 (pos 4) with 2 pairs is 4 + 8 + 16 - 0 = 28 bytes.
			return pos + 8 + 8 * pairs - bci;
		}
		// Values past the end of the table count as one byte. The 0 entry for WIDE is never
		// reached here, because getByteCode has already folded the prefix.
		return byteCode < SIZES.length ? SIZES[byteCode] : 1;
	}

	/**
	 * @param reader - a reader positioned at the bci of the branch instruction
	 * @return the branch offset, relative to the bci of the branch instruction
	 */
	public static int getJumpOffset(int byteCode, ByteCodeReader reader) {
		// Skips the opcode and any wide prefix, leaving the caller's reader on the offset operand.
		reader.skip(getByteCodeParameterOffset(byteCode));
		if (byteCode == GOTO_W || byteCode == JSR_W) {
			// goto_w and jsr_w carry a 4-byte offset; every other branch carries a 2-byte one.
			return reader.readInt32();
		}
		return reader.readInt16();
	}

	/**
	 * @return true for the method calls other than invokedynamic
	 */
	public static boolean isNonInvokeDynamikCall(int byteCode) {
		// Relies on invokevirtual, invokespecial, invokestatic and invokeinterface having
		// consecutive opcodes, with invokedynamic just after them.
		return byteCode >= INVOKEVIRTUAL && byteCode <= INVOKEINTERFACE;
	}

	/**
	 * @return true if the instruction stores into a local variable (xstore, xstore_n, wide xstore)
	 */
	public static boolean isLocalVariableStore(int byteCode) {
		// Clearing the 0x100 bit lets wide forms share the range check. Wide astore gives base
		// astore and passes, while the bit set on a short form such as istore_0 fails base <=
		// ASTORE.
		int base = byteCode & ~0x100;
		return base >= ISTORE && base <= ASTORE_3 && (byteCode == base || base <= ASTORE);
	}

	/**
	 * @return true for the conditional branches, goto and jsr, in their short and wide forms
	 */
	public static boolean isJump(int byteCode) {
		return hasOffsetParameter(byteCode) || byteCode == GOTO_W || byteCode == JSR_W;
	}

	/**
	 * @return true if the instruction's operand is a two-byte branch offset
	 */
	public static boolean hasOffsetParameter(int byteCode) {
		// ifeq through jsr are the compare branches plus goto and jsr, all with a 2-byte offset;
		// ifnull and ifnonnull lie outside that range and are checked separately.
		return (byteCode >= IFEQ && byteCode <= JSR) || byteCode == IFNULL || byteCode == IFNONNULL;
	}

	/**
	 * @return true if the instruction's first operand is a constant pool index
	 */
	public static boolean hasConstantPoolParameter(int byteCode) {
		// Wide values never match, since no wide form takes a constant pool index.
		switch (byteCode) {
		case LDC:
		case LDC_W:
		case LDC2_W:
		case GETSTATIC:
		case PUTSTATIC:
		case GETFIELD:
		case PUTFIELD:
		case INVOKEVIRTUAL:
		case INVOKESPECIAL:
		case INVOKESTATIC:
		case INVOKEINTERFACE:
		case INVOKEDYNAMIC:
		case NEW:
		case ANEWARRAY:
		case CHECKCAST:
		case INSTANCEOF:
		case MULTIANEWARRAY:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @param type - the element type operand of newarray (4..11)
	 * @return the descriptor of the created array type, e.g. "[I"
	 */
	public static String getTypeForNewArray(int type) {
		// Only the newarray element type codes 4 to 11 are mapped; any other code throws.
		switch (type) {
		case 4: return "[Z";
		case 5: return "[C";
		case 6: return "[F";
		case 7: return "[D";
		case 8: return "[B";
		case 9: return "[S";
		case 10: return "[I";
		case 11: return "[J";
		default:
			throw new IllegalArgumentException("Illegal newarray type " + type);
		}
	}

	/**
	 * @return the mnemonic, e.g. "iload", or "iload_wide" for the wide form
	 */
	public static String getName(int byteCode) {
		if (byteCode > 0xff) {
			// Recurses on the base opcode: 0x115 becomes "iload" + "_wide".
			return getName(byteCode & 0xff) + "_wide";
		}
		if (byteCode < NAMES.length) {
			return NAMES[byteCode];
		}
		// Values without a mnemonic get a readable placeholder instead of an exception.
		return "undefined_0x" + Integer.toHexString(byteCode);
	}

	/**
	 * @param regex - a pattern for mnemonics as returned by getName, e.g. "aload.*"
	 * @return all byte codes, wide forms included, whose mnemonic matches the whole pattern
	 */
	public static int[] getMatchingByteCodes(String regex) {
		// matches() needs the whole mnemonic to fit, so "aload" finds only aload and not aload_0.
		Pattern pattern = Pattern.compile(regex);
		List<Integer> matches = new ArrayList<Integer>();
		for (int byteCode = 0; byteCode < NAMES.length; byteCode++) {
			if (pattern.matcher(NAMES[byteCode]).matches()) {
				matches.add(byteCode);
			}
		}
		// Only the WIDENABLE opcodes are tried in wide form, so ".*_wide" returns exactly those
		// twelve values, after all plain matches.
		for (int byteCode : WIDENABLE) {
			if (pattern.matcher(getName(0x100 | byteCode)).matches()) {
				matches.add(0x100 | byteCode);
			}
		}
		int[] result = new int[matches.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = matches.get(i);
		}
		return result;
	}
}
