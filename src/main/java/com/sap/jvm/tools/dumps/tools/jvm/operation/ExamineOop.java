/*
 * Examines an address that may hold an oop. It first reports which heap space and which part of it
 * (used or unused) contains the address, and stops if the address is outside every space. It then
 * checks that two words at the address are mapped and warns about misalignment. Finally it prints
 * the klass oop, followed by either the reason the oop is invalid or its type, content description
 * and size.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class ExamineOop extends JvmDumpOperation {

	public ExamineOop() {
		super(true, "ExamineOop", "Examines a possible oop", new ArgumentSpec(TAG_ADDRESS, "address", "The address of the oop."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		long address = args.get("address").getLongValue();
		// checkIsInHeap returns true even for the unused part of a space; only an address outside
		// every space stops the examination here.
		if (!checkIsInHeap(address)) {
			return;
		}

		if (!memory.isMapped(address, 2 * memory.getAddressSize())) {
			System.out.println("The memory at that address is *not* mapped !");
			return;
		}

		// The mask test relies on the address size being a power of two. With size 8, address
		// 0x1004 gives 4, so a warning is printed, but the examination still continues.
		if ((address & (memory.getAddressSize() - 1)) != 0) {
			System.out.println("The oop is not properly aligned");
		}

		// The klass oop is read and printed before the validity check, so it appears even for an
		// invalid oop.
		long klassOop = jvmOops.getKlassOop(address);
		System.out.println("The klass oop of the oop is 0x" + Long.toHexString(klassOop));
		if (!jvmOops.isValidOop(address)) {
			System.out.println(jvmOops.getInvalidOopReason(address));
		} else {
			printOop(address, klassOop);
		}
	}

	/**
	 * Tests spaces 0 to 4 in order, checking the used part before the unused part of each. The
	 * messages label index 0 eden, 1 from, 2 to, 3 old and 4 perm. The first match decides the
	 * message.
	 */
	private boolean checkIsInHeap(long address) {
		if (checkIsInUsedSpace(address, 0)) {
			System.out.println("The oop is in the used part of the eden space");
			return true;
		}
		if (checkIsInUnusedSpace(address, 0)) {
			System.out.println("The oop is in the *un*used part of the eden space !");
			return true;
		}
		if (checkIsInUsedSpace(address, 1)) {
			System.out.println("The oop is in the used part of the from space");
			return true;
		}
		if (checkIsInUnusedSpace(address, 1)) {
			System.out.println("The oop is in the *un*used part of the from space !");
			return true;
		}
		if (checkIsInUsedSpace(address, 2)) {
			System.out.println("The oop is in the used part of the to space");
			return true;
		}
		if (checkIsInUnusedSpace(address, 2)) {
			System.out.println("The oop is in the *un*used part of the to space !");
			return true;
		}
		if (checkIsInUsedSpace(address, 3)) {
			System.out.println("The oop is in the used part of the old generation");
			return true;
		}
		if (checkIsInUnusedSpace(address, 3)) {
			System.out.println("The oop is in the *un*used part of the old generation !");
			return true;
		}
		if (checkIsInUsedSpace(address, 4)) {
			System.out.println("The oop is in the used part of the perm generation");
			return true;
		}
		if (checkIsInUnusedSpace(address, 4)) {
			System.out.println("The oop is in the *un*used part of the pern generation !");
			return true;
		}
		System.out.println("The oop is not even located in the Java heap");
		return false;
	}

	private void printOop(long oop, long klassOop) {
		System.out.println(jvmOops.getOopType(oop));
		String description = jvmOops.getOopContentDescription(oop);
		if (description != null) {
			System.out.println(description);
		}
		long size = jvmOops.getOopSize(oop);
		// A size of zero or below is treated as unknown rather than printed.
		if (size <= 0) {
			System.out.println("The size of the oop is unknown.");
		} else {
			System.out.println("The size of the oop is " + size + " bytes");
		}
	}

	/**
	 * Half-open interval [start, start + used size).
	 */
	private boolean checkIsInUsedSpace(long address, int space) {
		long start = jvmHeap.getSpaceStart(space);
		long end = start + jvmHeap.getSpaceUsedSize(space);
		return address >= start && address < end;
	}

	/**
	 * Half-open interval [start + used size, space end), which directly follows the used part.
	 */
	private boolean checkIsInUnusedSpace(long address, int space) {
		long start = jvmHeap.getSpaceStart(space) + jvmHeap.getSpaceUsedSize(space);
		long end = jvmHeap.getSpaceEnd(space);
		return address >= start && address < end;
	}

}
