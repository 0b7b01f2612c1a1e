/*
 * An immutable result that pairs a combined entity with the end of its frame range. Both values
 * are fixed at construction and returned as given.
 */
package com.sap.jvm.profiling.snapshot.impl.framecombiner;

import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;

/**
 * A range of stack frames [start, end) that a {@link CalledFrameCombiner} attributed to one
 * combined entity.
 *
 * @param <T> The type of the combined entity
 */
public final class CombinedFrames<T extends CombinedEntity> {
	private final T		entity;
	private final int	endFrame;

	/**
	 * @param startFrame position of the first frame of the range; callers only read the end
	 */
	public CombinedFrames(final T entity, final int startFrame, final int endFrame) {
		this.entity = entity;
		// The end is exclusive. Example: a range covering frames 2, 3 and 4 has endFrame 5, so the
		// next range would begin at 5.
		this.endFrame = endFrame;
	}

	public T getEntity() {
		return entity;
	}

	/**
	 * @return position of the last frame (+1) of the range
	 */
	public int getEndFrame() {
		return endFrame;
	}
}
