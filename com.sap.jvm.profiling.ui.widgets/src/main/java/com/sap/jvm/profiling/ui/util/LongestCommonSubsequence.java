/*
 * Computes a longest-common-subsequence table bottom-up through the abstract length and element
 * accessors. It then walks the table from the front to emit a diff list in sequence order.
 * Subclasses supply only sizes and elements, and may override equals to change how elements match.
 */
package com.sap.jvm.profiling.ui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Longest common subsequence of two sequences X and Y, and the diff that
 * turns X into Y. Subclasses give access to the elements of both sequences.
 *
 * @param <VALUE> element type of the sequences
 */
public abstract class LongestCommonSubsequence<VALUE> {

    /** Kind of a diff entry: common to both, only in Y (added), only in X (removed). */
    public enum DiffType {
        NONE, ADD, REMOVE
    }

    /** One element of a diff. */
    public static class DiffEntry<VALUE> {

        private final DiffType type;
        private final VALUE value;

        public DiffEntry(DiffType type, VALUE value) {
            this.type = type;
            this.value = value;
        }

        public DiffType getType() {
            return type;
        }

        public VALUE getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Common entries print bare, added ones with a leading +, removed ones with a leading
            // -, for example -b.
            return (type == DiffType.ADD ? "+" : type == DiffType.REMOVE ? "-" : "") + value;
        }
    }

    protected abstract int lengthOfX();

    protected abstract int lengthOfY();

    protected abstract VALUE valueOfX(int index);

    protected abstract VALUE valueOfY(int index);

    protected boolean equals(VALUE x, VALUE y) {
        // Null-safe: two nulls match, and a null never matches a non-null value.
        return x == null ? y == null : x.equals(y);
    }

    /**
     * @return the diff from X to Y in sequence order: common elements, elements
     *         only in X (REMOVE) and elements only in Y (ADD).
     */
    public List<DiffEntry<VALUE>> diff() {
        int n = lengthOfX();
        int m = lengthOfY();
        // lcs[i][j] = length of the LCS of X[i..] and Y[j..]
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = equals(valueOfX(i), valueOfY(j))
                        ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<DiffEntry<VALUE>> result = new ArrayList<DiffEntry<VALUE>>(n + m);
        int i = 0;
        int j = 0;
        // Example X=abc, Y=ac: a matches. Then b differs from c, and lcs[2][1]=1 >= lcs[1][2]=0,
        // so b is a REMOVE. Then c matches, giving a, -b, c.
        while (i < n && j < m) {
            if (equals(valueOfX(i), valueOfY(j))) {
                result.add(new DiffEntry<VALUE>(DiffType.NONE, valueOfX(i)));
                i++;
                j++;
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                result.add(new DiffEntry<VALUE>(DiffType.REMOVE, valueOfX(i++)));
            } else {
                result.add(new DiffEntry<VALUE>(DiffType.ADD, valueOfY(j++)));
            }
        }
        // Once one sequence is used up, the rest of the other is all removes or all adds. An empty
        // X gives a diff of only ADD entries.
        while (i < n) {
            result.add(new DiffEntry<VALUE>(DiffType.REMOVE, valueOfX(i++)));
        }
        while (j < m) {
            result.add(new DiffEntry<VALUE>(DiffType.ADD, valueOfY(j++)));
        }
        return result;
    }
}
