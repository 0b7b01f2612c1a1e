/*
 * Prints a hex and character dump of memory from the "start" address towards the "end" address.
 * Values are read in units of the "type" size (1, 2, 4 or 8 bytes). Each output line holds 32
 * bytes, shown as hex values first and then as characters after a bar. Memory that is not mapped
 * appears as '?' in the hex column and '.' in the character column.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class DumpMemory extends JvmDumpOperation {

	/**
	 * Lookup table that maps a nibble value from 0 to 15 to its lowercase hex digit.
	 */
	private static final char[] toHexArray = "0123456789abcdef".toCharArray();

	public DumpMemory() {
		super(false, "DumpMemory", "Dumps the content of a memory region",
				new ArgumentSpec(TAG_TYPE, "type", "The type to display."),
				new ArgumentSpec(TAG_ADDRESS, "start", "The start address."),
				new ArgumentSpec(TAG_END_ADDRESS, "end", "The end address."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		long start = args.get("start").getLongValue();
		long end = args.get("end").getLongValue();
		int typeSize = args.get("type").getIntValue();

		// Counts bytes, not entries, so it can be compared directly with bytesPerLine.
		int entriesInLine = 0;
		// With 4-byte values, a line holds 8 entries; with 8-byte values, it holds 4.
		int bytesPerLine = 32;
		StringBuilder hexLine = new StringBuilder();
		StringBuilder charLine = new StringBuilder();

		long address = start;
		while (true) {
			// The whole value of typeSize bytes must be mapped; otherwise the entry is shown as
			// unknown.
			if (memory.isMapped(address, typeSize)) {
				if (typeSize == 1) {
					byte val = memory.getInt8(address);
					// Shifting promotes the byte to int with sign extension, and "& 0xF" keeps
					// only one nibble. A byte of -1 prints as "ff".
					hexLine.append(getHexChar((val >>> 4) & 0xF));
					hexLine.append(getHexChar(val & 0xF));
				} else if (typeSize == 2) {
					short val = memory.getInt16(address);
					// Nibbles are emitted from the most significant to the least, so the hex text
					// reads as the numeric value that getInt16 returns.
					hexLine.append(getHexChar((val >>> 12) & 0xF));
					hexLine.append(getHexChar((val >>> 8) & 0xF));
					hexLine.append(getHexChar((val >>> 4) & 0xF));
					hexLine.append(getHexChar(val & 0xF));
				} else if (typeSize == 4) {
					int val = memory.getInt32(address);
					hexLine.append(getHexChar((val >>> 28) & 0xF));
					hexLine.append(getHexChar((val >>> 24) & 0xF));
					hexLine.append(getHexChar((val >>> 20) & 0xF));
					hexLine.append(getHexChar((val >>> 16) & 0xF));
					hexLine.append(getHexChar((val >>> 12) & 0xF));
					hexLine.append(getHexChar((val >>> 8) & 0xF));
					hexLine.append(getHexChar((val >>> 4) & 0xF));
					hexLine.append(getHexChar(val & 0xF));
				} else if (typeSize == 8) {
					long val = memory.getInt64(address);
					hexLine.append(getHexChar((val >>> 60) & 0xF));
					hexLine.append(getHexChar((val >>> 56) & 0xF));
					hexLine.append(getHexChar((val >>> 52) & 0xF));
					hexLine.append(getHexChar((val >>> 48) & 0xF));
					hexLine.append(getHexChar((val >>> 44) & 0xF));
					hexLine.append(getHexChar((val >>> 40) & 0xF));
					hexLine.append(getHexChar((val >>> 36) & 0xF));
					hexLine.append(getHexChar((val >>> 32) & 0xF));
					hexLine.append(getHexChar((val >>> 28) & 0xF));
					hexLine.append(getHexChar((val >>> 24) & 0xF));
					hexLine.append(getHexChar((val >>> 20) & 0xF));
					hexLine.append(getHexChar((val >>> 16) & 0xF));
					hexLine.append(getHexChar((val >>> 12) & 0xF));
					hexLine.append(getHexChar((val >>> 8) & 0xF));
					hexLine.append(getHexChar((val >>> 4) & 0xF));
					hexLine.append(getHexChar(val & 0xF));
				}
				hexLine.append(' ');

				// The character column re-reads each byte at its own address, so it shows memory
				// order whatever byte order the multi-byte read used.
				for (int i = 0; i < typeSize; i++) {
					byte val = memory.getInt8(address + i);
					// Masking with 0xFF maps negative bytes to 128..255 before the cast to char.
					// Control characters are then replaced by '.'.
					char asChar = (char) (val & 0xFF);
					if (Character.isISOControl(asChar)) {
						charLine.append('.');
					} else {
						charLine.append(asChar);
					}
				}

			} else {
				// Two '?' per byte, matching the width of two hex digits per byte, so columns stay
				// aligned with mapped entries.
				for (int i = 0; i < typeSize * 2; i++) {
					hexLine.append('?');
				}
				hexLine.append(' ');
				for (int i = 0; i < typeSize; i++) {
					charLine.append('.');
				}
			}

			entriesInLine += typeSize;
			address += typeSize;
			// The line is flushed when it reaches 32 bytes or when address reaches or passes end.
			// If end - start is not a multiple of typeSize, the last entry reaches past end.
			if (entriesInLine == bytesPerLine || address >= end) {
				System.out.print("0x");
				// This is the start address of the line. With start 0x1000 and typeSize 8, four
				// entries bring address to 0x1020 and entriesInLine to 32, so 0x1000 is printed.
				System.out.print(Long.toHexString(address - entriesInLine));
				System.out.print(": ");
				System.out.print(hexLine);
				System.out.print(" | ");
				System.out.println(charLine);

				if (address >= end) {
					return;
				}

				// Each new line starts with fresh builders and a zero byte count.
				hexLine = new StringBuilder();
				charLine = new StringBuilder();
				entriesInLine = 0;
			}

		}

	}

	/**
	 * The value must be in the range 0..15, because it is used directly as an index into
	 * toHexArray.
	 */
	private static char getHexChar(long value) {
		return toHexArray[((int) value)];
	}

}
