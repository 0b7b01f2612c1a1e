package com.sap.jvm.profiling.snapshot.impl.framecombiner;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;

/**
 * Combines calling frames into named entities like methods or libraries
 *
 * @param <T> The type of the combined entities
 */
public final class CalledFrameCombiner<T extends CombinedEntity> {
	private final CombinedEntity []			entities;
	private final CombinedEntityMatcher [] matchers;
	private T											other;

	/**
	 * Creates a calling frame combiner
	 *
	 * @param descriptors the descriptors for creation of combined entities
	 */
	@SuppressWarnings("unchecked")
	public CalledFrameCombiner(final T [] descriptors) {
		// Sized for exactly one descriptor with isOther(). With none, the last store runs past the
		// end of the arrays.
		entities = new CombinedEntity[descriptors.length - 1];
		matchers = new CombinedEntityMatcher[descriptors.length - 1];

		int index = 0;

		for (T descriptor : descriptors) {
			if (descriptor.isOther()) {
				assert other == null;
				other = descriptor;
			} else {
				entities[index] = descriptor;
				matchers[index] = descriptor.createMatcher();
				index++;
			}
		}
	}

	/**
	 * Get the combined frames for the specified range on the stack
	 *
	 * @param stack the processed stack
	 * @param bottom position of first frame to combine
	 * @param top position of last frame (+1) to combine
	 * @return the combined frames
	 */
	public CombinedFrames<T> getCombinedFrames(final StackFrames stack, final int bottom, final int top) {
		int start = top;
		T result = null;
		CombinedEntityMatcher matcher = null;

		for (int i = 0; i < entities.length; i++) {
			// The upper bound shrinks to the best match so far, so later matchers only search
			// below it. The bottom-most match wins, and on a tie the earlier descriptor wins
			// because the comparison is strict.
			int newStart = matchers[i].getBottomMostBottom(stack, false, bottom, start);

			if (newStart >= bottom && newStart < start) {
				start = newStart;
				result = (T) entities[i];
				matcher = matchers[i];
			}
		}

		// No matcher found anything in [bottom, top), so the whole range is attributed to the
		// other entity.
		if (start == top) {
			return new CombinedFrames<T>(other, bottom, top);
		}
		// The result starts at the matched bottom. Its top is chosen by the same matcher that
		// found that bottom.
		return new CombinedFrames<T>(result, start, matcher.getTopForBottom(stack, start, top));
	}
}
