package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.util.IntArrayList;

/**
 * {@link RootIterator} implementation that iterates over all roots provided by two {@linkplain IntArrayList int arrays}
 * in a way that the root with the highest number according to {@link IntArrayList#get(int)} is found first and the root
 * with the lowest number is found last.
 */
public final class TopToBottomRootIterator implements RootIterator {

	private final IntArrayList self;
	private final IntArrayList nonSelf;

	private int selfIndex;
	private int nonSelfIndex;

	private int root;

	private boolean isSelf;

	/**
	 * Constructs an iterator over the roots provided
	 * 
	 * @param self
	 *            the array to iterate over that contains all self roots
	 * @param nonSelf
	 *            the array to iterate over that contains all non-self roots
	 */
	public TopToBottomRootIterator(final IntArrayList self, final IntArrayList nonSelf) {
		// Both lists must be sorted ascending, so walking from the end yields descending roots.
		assert self.isAscending();
		assert nonSelf.isAscending();
		this.self = self;
		this.nonSelf = nonSelf;
		// Indices walk downward. A value of -1 means that list is used up.
		selfIndex = self.size() - 1;
		nonSelfIndex = nonSelf.size() - 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRoot() {
		return root;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelfRoot() {
		return isSelf;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean next() {
		if (selfIndex < 0) {
			if (nonSelfIndex < 0) {
				return false;
			} else {
				isSelf = false;
				root = nonSelf.get(nonSelfIndex);
				nonSelfIndex--;
				return true;
			}
		} else {
			if (nonSelfIndex < 0) {
				isSelf = true;
				root = self.get(selfIndex);
				selfIndex--;
				return true;
			} else {
				int selfRoot = self.get(selfIndex);
				int nonSelfRoot = nonSelf.get(nonSelfIndex);
				// A root in both lists is reported once, as a self root, and both indices advance.
				if (selfRoot == nonSelfRoot) {
					isSelf = true;
					root = selfRoot;
					selfIndex--;
					nonSelfIndex--;
					return true;
				} else if (selfRoot > nonSelfRoot) {
					isSelf = true;
					root = selfRoot;
					selfIndex--;
					return true;
				} else {
					isSelf = false;
					root = nonSelfRoot;
					nonSelfIndex--;
					return true;
				}
			}
		}
	}
}
