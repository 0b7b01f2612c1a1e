package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * <code>TreeChildCombiner</code> implementation, which can be used to combine nodes from a {@link MixedProviderEntry}, which suffices the following: If there are more
 * <code>ProviderEntry</code>s of the same wrapped <code>ProviderEntry</code> as specified on creation time on some level of a node, they are combined into one
 * {@link MultiItem} node.
 */
public final class MixedNodesTreeChildCombiner implements TreeChildCombiner {

	/**
	 * The maximum number of nodes to be combined (i.e. need to be more , so that they are combined)
	 */
	private final int maxNumNodes;

	/*
	 * The clazz of the entry to combine.
	 */
	private final Class<?> combineEntryClazz;

	/**
	 * Creates a {@link MixedNodesTreeChildCombiner}
	 * 
	 * @param maxNumNodes
	 *            the maximum number of nodes to be combined (i.e. need to be more (!), so that they are combined).
	 * @param entryClazz
	 *            the {@link Class} of the wrapped {@link ProviderEntry} for which combination is wanted
	 */
	public MixedNodesTreeChildCombiner(final int maxNumNodes, final Class<?> entryClazz) {
		this.maxNumNodes = maxNumNodes;
		this.combineEntryClazz = entryClazz;
	}

	@Override
	public int[] getChildrenToCombine(final ProviderEntry[] children) {
		final int[] posArray = new int[children.length];
		int foundValidNodes = 0;
		boolean combine = false;
		int posIndex = 0;

		for (int pos = 0; pos < children.length; pos++) {
			final ProviderEntry entry = children[pos];
			if (entry == null) {
				// A single null child aborts everything and yields null instead of an array.
				return null;
			}
			// The wrapped entry's class must equal combineEntryClazz exactly; subclasses do not
			// match.
			if (entry instanceof MixedProviderEntry && ((MixedProviderEntry) entry).getProviderEntry().getClass().equals(this.combineEntryClazz)) {
				// The count is never reset by non-matching entries. Once it exceeds the limit,
				// every later matching entry starts a new run.
				if (foundValidNodes > this.maxNumNodes && !combine) {
					combine = true;
					posArray[posIndex++] = pos;
				} else if (!combine) {
					foundValidNodes++;
				}
			} else if (combine) {
				combine = false;
				posArray[posIndex++] = pos;
			}
		}
		// Trims to the positions actually recorded.
		final int[] result = new int[posIndex];
		System.arraycopy(posArray, 0, result, 0, posIndex);
		return result;
	}

	@Override
	public boolean regardSortOrder() {
		return false;
	}
}
