/*
 * Merges two ascending lists of root indices, self and non-self, into one ascending sequence. Each
 * successful next exposes one root through getRoot and isSelfRoot. A root found in both lists is
 * returned once, as a self root.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.util.IntArrayList;

public final class BottomtToTopRootIterator implements RootIterator {

    private final IntArrayList self;
    private final IntArrayList nonSelf;

    private int selfIndex;
    private int nonSelfIndex;

    private int root;
    private boolean isSelf;

    public BottomtToTopRootIterator(IntArrayList self, IntArrayList nonSelf) {
        assert self.isAscending();
        assert nonSelf.isAscending();
        this.self = self;
        this.nonSelf = nonSelf;
    }

    /** {@inheritDoc} */
    public int getRoot() {
        return root;
    }

    /** {@inheritDoc} */
    public boolean isSelfRoot() {
        return isSelf;
    }

    /** {@inheritDoc} */
    public boolean next() {

        if (selfIndex == self.size()) {
            if (nonSelfIndex >= nonSelf.size()) {
                return false;
            }
            isSelf = false;
            root = nonSelf.get(nonSelfIndex);
            nonSelfIndex++;
            return true;
        }

        if (nonSelfIndex == nonSelf.size()) {
            isSelf = true;
            root = self.get(selfIndex);
            selfIndex++;
            return true;
        }

        int selfRoot = self.get(selfIndex);
        int nonSelfRoot = nonSelf.get(nonSelfIndex);

        // Equal heads advance both lists, so a shared root comes out once as self. For example,
        // self [2,5] and nonSelf [2,3] give 2 self, then 3 non-self, then 5 self.
        if (selfRoot == nonSelfRoot) {
            isSelf = true;
            root = selfRoot;
            selfIndex++;
            nonSelfIndex++;
            return true;
        }

        if (selfRoot < nonSelfRoot) {
            isSelf = true;
            root = selfRoot;
            selfIndex++;
            return true;
        }
        else {
            isSelf = false;
            root = nonSelfRoot;
            nonSelfIndex++;
            return true;
        }
    }
}
