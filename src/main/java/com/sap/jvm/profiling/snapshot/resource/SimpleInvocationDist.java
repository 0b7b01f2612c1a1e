/*
 * Immutable counts of method invocations split into eleven categories: interpreted, inlined and
 * compiled, each plain or native; tier-1 variants of inlined and compiled, each plain or native;
 * and other. Instances come from explicit counts, a copy of another InvocationDist, a
 * ResourceReader, or getDist, which maps one entry event to a constant with a single count of one.
 * getSum adds two distributions field by field into a new object, so totals build up without
 * changing the shared constants. write and the reader constructor share a version tag and a fixed
 * field order.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class SimpleInvocationDist implements InvocationDist {

	/**
	 * Shared constants where the constructor argument position picks the category holding the
	 * single count of 1; for example COMPILED sets the fifth argument, compiledInvocations. EMPTY
	 * holds all zeros and has a total of 0.
	 */
	public static final SimpleInvocationDist EMPTY							 = new SimpleInvocationDist(0,0,0,0,0,0,0,0,0,0,0);
	public static final SimpleInvocationDist INTERPRETED                     = new SimpleInvocationDist(1,0,0,0,0,0,0,0,0,0,0);
	public static final SimpleInvocationDist INTERPRETED_NATIVE              = new SimpleInvocationDist(0,1,0,0,0,0,0,0,0,0,0);
	public static final SimpleInvocationDist INLINED                         = new SimpleInvocationDist(0,0,1,0,0,0,0,0,0,0,0);
	public static final SimpleInvocationDist INLINED_NATIVE                  = new SimpleInvocationDist(0,0,0,1,0,0,0,0,0,0,0);
	public static final SimpleInvocationDist COMPILED                        = new SimpleInvocationDist(0,0,0,0,1,0,0,0,0,0,0);
	public static final SimpleInvocationDist COMPILED_NATIVE                 = new SimpleInvocationDist(0,0,0,0,0,1,0,0,0,0,0);
	public static final SimpleInvocationDist INLINED_TIER_1                 = new SimpleInvocationDist(0,0,0,0,0,0,1,0,0,0,0);
	public static final SimpleInvocationDist INLINED_NATIVE_TIER_1           = new SimpleInvocationDist(0,0,0,0,0,0,0,1,0,0,0);
	public static final SimpleInvocationDist COMPILED_TIER_1                = new SimpleInvocationDist(0,0,0,0,0,0,0,0,1,0,0);
	public static final SimpleInvocationDist COMPILED_NATIVE_TIER_1          = new SimpleInvocationDist(0,0,0,0,0,0,0,0,0,1,0);
	public static final SimpleInvocationDist OTHER                           = new SimpleInvocationDist(0,0,0,0,0,0,0,0,0,0,1);
	
	/**
	 * Format version written ahead of the counts and checked by the reader constructor.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Each count is a long and is never changed after construction.
	 */
	private final long interpreterInvocations;
	private final long nativeInterpreterInvocations;
	private final long inlinedInvocations;
	private final long nativeInlinedInvocations;
	private final long compiledInvocations;
	private final long nativeCompiledInvocations;	
	private final long inlinedTier1Invocations;
	private final long nativeInlinedTier1Invocations;
	private final long compiledTier1Invocations;
	private final long nativeCompiledTier1Invocations;
	private final long otherInvocations;
	
	/**
	 * Copies through the interface getters, in constructor argument order, so any InvocationDist
	 * becomes this immutable form.
	 */
	public SimpleInvocationDist(InvocationDist toCopy) {
		this(toCopy.getInterpreterInvocations(), toCopy.getNativeInterpreterInvocations(), toCopy.getInlinedInvocations(), toCopy.getNativeInlinedInvocations(),
			 toCopy.getCompiledInvocations(), toCopy.getNativeCompiledInvocations(), toCopy.getInlinedTier1Invocations(), toCopy.getNativeInlinedTier1Invocations(),
			 toCopy.getCompiledTier1Invocations(), toCopy.getNativeCompiledTier1Invocations(), toCopy.getOtherInvocations());
	}
	
	public SimpleInvocationDist(long interpreterInvocations, long nativeInterpreterInvocations, long inlinedInvocations, long nativeInlinedInvocations,
			long compiledInvocations, long nativeCompiledInvocations, long inlinedTier1Invocations, long nativeInlinedTier1Invocations,
			long compiledTier1Invocations, long nativeCompiledTier1Invocations, long otherInvocations) {
		this.interpreterInvocations = interpreterInvocations;
		this.nativeInterpreterInvocations = nativeInterpreterInvocations;
		this.inlinedInvocations = inlinedInvocations;
		this.nativeInlinedInvocations = nativeInlinedInvocations;
		this.compiledInvocations = compiledInvocations;
		this.nativeCompiledInvocations = nativeCompiledInvocations;
		this.inlinedTier1Invocations = inlinedTier1Invocations;
		this.nativeInlinedTier1Invocations = nativeInlinedTier1Invocations;
		this.compiledTier1Invocations = compiledTier1Invocations;
		this.nativeCompiledTier1Invocations = nativeCompiledTier1Invocations;
		this.otherInvocations = otherInvocations;
	}

	/**
	 * Reads the version tag and then the eleven counts in exactly the order write emits them;
	 * reordering either side shifts every later field.
	 */
	public SimpleInvocationDist(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, VERSION);
		this.interpreterInvocations = reader.readInt64();
		this.nativeInterpreterInvocations = reader.readInt64();
		this.inlinedInvocations = reader.readInt64();
		this.nativeInlinedInvocations = reader.readInt64();
		this.compiledInvocations = reader.readInt64();
		this.nativeCompiledInvocations = reader.readInt64();
		this.inlinedTier1Invocations = reader.readInt64();
		this.nativeInlinedTier1Invocations = reader.readInt64();
		this.compiledTier1Invocations = reader.readInt64();
		this.nativeCompiledTier1Invocations = reader.readInt64();
		this.otherInvocations = reader.readInt64();
	}
	
	@Override
	public long getInterpreterInvocations() {
		return interpreterInvocations;
	}

	@Override
	public long getNativeInterpreterInvocations() {
		return nativeInterpreterInvocations;
	}

	@Override
	public long getInlinedInvocations() {
		return inlinedInvocations;
	}

	@Override
	public long getNativeInlinedInvocations() {
		return nativeInlinedInvocations;
	}

	@Override
	public long getCompiledInvocations() {
		return compiledInvocations;
	}

	@Override
	public long getNativeCompiledInvocations() {
		return nativeCompiledInvocations;
	}
	
	@Override
	public long getInlinedTier1Invocations() {
		return inlinedTier1Invocations;
	}

	@Override
	public long getNativeInlinedTier1Invocations() {
		return nativeInlinedTier1Invocations;
	}

	@Override
	public long getCompiledTier1Invocations() {
		return compiledTier1Invocations;
	}

	@Override
	public long getNativeCompiledTier1Invocations() {
		return nativeCompiledTier1Invocations;
	}

	public long getOtherInvocations() {
		return otherInvocations;
	}
	
	/**
	 * Plain long addition of all eleven counts; for a single-category constant such as COMPILED
	 * this is 1, for EMPTY it is 0, and very large counts wrap as Java long arithmetic does.
	 */
	@Override
	public long getTotalInvocations() {
		return interpreterInvocations + nativeInterpreterInvocations + inlinedInvocations + nativeInlinedInvocations +
			   compiledInvocations + nativeCompiledInvocations + inlinedTier1Invocations + nativeInlinedTier1Invocations +
			   compiledTier1Invocations + nativeCompiledTier1Invocations + otherInvocations;
	}

	/**
	 * Returns a new instance with each category summed; neither this nor toAdd changes. For
	 * example, INTERPRETED.getSum(INTERPRETED) has interpreterInvocations 2 and the constant stays
	 * at 1.
	 */
	@Override
	public SimpleInvocationDist getSum(InvocationDist toAdd) {
		return new SimpleInvocationDist(interpreterInvocations + toAdd.getInterpreterInvocations(),
										nativeInterpreterInvocations + toAdd.getNativeInterpreterInvocations(),
										inlinedInvocations + toAdd.getInlinedInvocations(),
										nativeInlinedInvocations + toAdd.getNativeInlinedInvocations(),
										compiledInvocations + toAdd.getCompiledInvocations(),
										nativeCompiledInvocations + toAdd.getNativeCompiledInvocations(),
										inlinedTier1Invocations + toAdd.getInlinedTier1Invocations(),
										nativeInlinedTier1Invocations + toAdd.getNativeInlinedTier1Invocations(),
										compiledTier1Invocations + toAdd.getCompiledTier1Invocations(),
										nativeCompiledTier1Invocations + toAdd.getNativeCompiledTier1Invocations(),
										otherInvocations + toAdd.getOtherInvocations());
	}

	/**
	 * Lexicographic comparison in a fixed priority that differs from field order: interpreter,
	 * native interpreter, compiled, compiled tier-1, native compiled, native compiled tier-1,
	 * other, inlined, inlined tier-1, native inlined, native inlined tier-1. The first differing
	 * count decides; for example INTERPRETED compared with COMPILED returns 1 because the
	 * interpreter count 1 against 0 is checked first. It returns 0 only when all eleven counts
	 * match.
	 */
	public int compareTo(InvocationDist other) {
		if (this.getInterpreterInvocations() < other.getInterpreterInvocations()) {
			return -1;
		}
		if (this.getInterpreterInvocations() > other.getInterpreterInvocations()) {
			return 1;
		} else {
			if (this.getNativeInterpreterInvocations() < other.getNativeInterpreterInvocations()) {
				return -1;
			}
			if (this.getNativeInterpreterInvocations() > other.getNativeInterpreterInvocations()) {
				return 1;
			} else {
				if (this.getCompiledInvocations() < other.getCompiledInvocations()) {
					return -1;
				}
				if (this.getCompiledInvocations() > other.getCompiledInvocations()) {
					return 1;
				} else {
					if (this.getCompiledTier1Invocations() < other.getCompiledTier1Invocations()) {
						return -1;
					}
					if (this.getCompiledTier1Invocations() > other.getCompiledTier1Invocations()) {
						return 1;
					} else {
						if (this.getNativeCompiledInvocations() < other.getNativeCompiledInvocations()) {
							return -1;
						}
						if (this.getNativeCompiledInvocations() > other.getNativeCompiledInvocations()) {
							return 1;
						} else {
							if (this.getNativeCompiledTier1Invocations() < other.getNativeCompiledTier1Invocations()) {
								return -1;
							}
							if (this.getNativeCompiledTier1Invocations() > other.getNativeCompiledTier1Invocations()) {
								return 1;
							} else {
								// Other is ranked ahead of every inlined count, so two
								// distributions differing only in inlined counts are ordered here
								// only after other ties.
								if (this.getOtherInvocations() < other.getOtherInvocations()) {
									return -1;
								}
								if (this.getOtherInvocations() > other.getOtherInvocations()) {
									return 1;
								} else {
									if (this.getInlinedInvocations() < other.getInlinedInvocations()) {
										return -1;
									}
									if (this.getInlinedInvocations() > other.getInlinedInvocations()) {
										return 1;
									} else {
										if (this.getInlinedTier1Invocations() < other.getInlinedTier1Invocations()) {
											return -1;
										}
										if (this.getInlinedTier1Invocations() > other.getInlinedTier1Invocations()) {
											return 1;
										} else {
											if (this.getNativeInlinedInvocations() < other.getNativeInlinedInvocations()) {
												return -1;
											}
											if (this.getNativeInlinedInvocations() > other.getNativeInlinedInvocations()) {
												return 1;
											} else {
												if (this.getNativeInlinedTier1Invocations() < other.getNativeInlinedTier1Invocations()) {
													return -1;
												}
												if (this.getNativeInlinedTier1Invocations() > other.getNativeInlinedTier1Invocations()) {
													return 1;
												} else {
													return 0;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Version tag first, then the eleven counts in declaration order, which the reader
		// constructor expects.
		writer.writeVersion(VERSION);
		writer.writeInt64(interpreterInvocations);
		writer.writeInt64(nativeInterpreterInvocations);
		writer.writeInt64(inlinedInvocations);
		writer.writeInt64(nativeInlinedInvocations);
		writer.writeInt64(compiledInvocations);
		writer.writeInt64(nativeCompiledInvocations);
		writer.writeInt64(inlinedTier1Invocations);
		writer.writeInt64(nativeInlinedTier1Invocations);
		writer.writeInt64(compiledTier1Invocations);
		writer.writeInt64(nativeCompiledTier1Invocations);
		writer.writeInt64(otherInvocations);
	}

	/**
	 * Picks a constant by testing the event's flags in a fixed order, and the first true flag
	 * wins. An event reporting several flags therefore gets the earliest match, for example
	 * compiled ahead of interpreted. The returned object is shared, so callers build totals
	 * through getSum.
	 */
	public static SimpleInvocationDist getDist(MethodParameterEntryEvent entry) {
		if (entry.isCompiled()) {
			return COMPILED;
		}
		if (entry.isInterpreted()) {
			return INTERPRETED;
		}
		if (entry.isCompiledTier1()) {
			return COMPILED_TIER_1;
		}
		if (entry.isCompiledNative()) {
			return COMPILED_NATIVE;
		}
		if (entry.isCompiledNativeTier1()) {
			return COMPILED_NATIVE_TIER_1;
		}
		if (entry.isInterpretedNative()) {
			return INTERPRETED_NATIVE;
		}
		if (entry.isOther()) {
			return OTHER;
		}
		if (entry.isInlined()) {
			return INLINED;
		}
		if (entry.isInlinedTier1()) {
			return INLINED_TIER_1;
		}
		if (entry.isInlinedNative()) {
			return INLINED_NATIVE;
		}
		// Every earlier flag was false, so the event is taken as native inlined tier-1; with
		// assertions disabled, this constant is returned without the check.
		assert entry.isInlinedNativeTier1();
		return INLINED_NATIVE_TIER_1;
	}

}
