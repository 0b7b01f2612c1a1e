package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.util.IntArrayList;

/**
 * Iterates over self and non-self roots from the top to the bottom of the stack.
 */
public final class TopToBottomRootIterator implements RootIterator {

	private final IntArrayList self;
	private final IntArrayList nonSelf;

	private int selfIndex;
	private int nonSelfIndex;
	private int root;
	private boolean isSelf;

	/**
	 * Both arrays must be sorted in ascending order.
	 */
	public TopToBottomRootIterator(IntArrayList self, IntArrayList nonSelf) {
		// Both lists must be ascending; the merge walks them from their ends.
		assert self.isAscending();
		assert nonSelf.isAscending();

		this.self = self;
		this.nonSelf = nonSelf;

		selfIndex = self.size() - 1;
		nonSelfIndex = nonSelf.size() - 1;
	}

	@Override
	public int getRoot() {
		return root;
	}

	@Override
	public boolean isSelfRoot() {
		return isSelf;
	}

	@Override
	public boolean next() {
		// Yields roots in descending order. A root that is in both lists is returned once, as a
		// self root, and both indices advance.
		if (selfIndex < 0) {
			if (nonSelfIndex < 0) {
				// They are empty. Nothing to return
				return false;
			} else {
				// selfs are empty, nonSelfs not. Return the next nonSelf
				isSelf = false;
				root = nonSelf.get(nonSelfIndex);
				nonSelfIndex--;
				return true;
			}
		} else if (nonSelfIndex < 0) {
			// nonSelfs are empty, but not selfs. Return the next self
			isSelf = true;
			root = self.get(selfIndex);
			selfIndex--;
			return true;
		} else {
			// None of them is empty: Return that index which is larger
			int selfRoot = self.get(selfIndex);
			int nonSelfRoot = nonSelf.get(nonSelfIndex);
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
