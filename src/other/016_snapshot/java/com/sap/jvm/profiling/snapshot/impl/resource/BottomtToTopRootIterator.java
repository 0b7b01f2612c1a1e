/*
 * Merges two ascending lists of root indexes, self roots and non-self roots, into one ascending
 * sequence. A root present in both lists is reported once, as a self root.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.util.IntArrayList;

public final class BottomtToTopRootIterator implements RootIterator {

	private final IntArrayList self;
	private final IntArrayList nonSelf;
	
	private int selfIndex;
	private int nonSelfIndex;
	/**
	 * Valid only after next() has returned true.
	 */
	private int root;
	private boolean isSelf;
	
	public BottomtToTopRootIterator(IntArrayList self, IntArrayList nonSelf) {
		assert self.isAscending();
		assert nonSelf.isAscending();
		this.self = self;
		this.nonSelf = nonSelf;
	}

	public int getRoot() {
		return root;
	}

	public boolean isSelfRoot() {
		return isSelf;
	}

	/**
	 * Takes the smaller head and advances both lists on a tie. For example, self [2,5] and
	 * non-self [1,5,7] give 1 non-self, 2 self, 5 self, 7 non-self, then false.
	 */
	public boolean next() {
		if (selfIndex == self.size()) {
			if (nonSelfIndex >= nonSelf.size()) {
				return false;
			} else {
				isSelf = false;
				root = nonSelf.get(nonSelfIndex);
				nonSelfIndex++;
				return true;
			}
		}
		
		if (nonSelfIndex == nonSelf.size()) {
			isSelf =  true;
			root = self.get(selfIndex);
			selfIndex++;
			return true;
		}
		
		final int selfRoot = self.get(selfIndex);
		final int nonSelfRoot = nonSelf.get(nonSelfIndex);
		
		if (selfRoot == nonSelfRoot) {
			isSelf =  true;
			root = selfRoot;
			selfIndex++;
			nonSelfIndex++;
			return true;
		} else if (selfRoot < nonSelfRoot) {
			isSelf =  true;
			root = selfRoot;
			selfIndex++;
			return true;
		} else {
			isSelf =  false;
			root = nonSelfRoot;
			nonSelfIndex++;
			return true;
		}
	}
}
