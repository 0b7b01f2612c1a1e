/*
 * Maps stored generation ids to constants and back. getDataType makes reading tolerant of ids it
 * does not know.
 */
package com.sap.jvm.profiling.snapshot.cls;

/**
 * The heap generation a class statistic was taken of. The id is what snapshots store; it also
 * indexes per-generation arrays, so the ids run from 0 to values().length - 1.
 */
public enum ClassGeneration {
	YOUNG(0),
	OLD(1),
	PERM(2),
	UNKNOWN(3);

	private final int id;

	private ClassGeneration(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the generation with the given id, or UNKNOWN for an id no generation has.
	 */
	public static ClassGeneration getDataType(int id) {
		// A linear scan over the four constants. Example: id 1 returns OLD, while 7 or -1 falls
		// through to UNKNOWN, the same result as id 3.
		for (ClassGeneration generation : values()) {
			if (generation.id == id) {
				return generation;
			}
		}
		return UNKNOWN;
	}
}
