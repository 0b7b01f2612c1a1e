/*
 * Checks TypedTreeChildCombiner with a 0.9 setting on byte-count children already ordered largest
 * first, followed by one plain-string entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import static org.junit.Assert.assertArrayEquals;

import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

import org.junit.Test;

/**
 * The tree's default combiner folds the smallest children, sorted largest first, into one item.
 */
public class TypedTreeChildCombinerTest {

    @Test
    public void anEntryWithoutAQuantityCountsAsZero() {
        ProviderEntry[] children = {
            NrOfBytes.PROTOTYPE.create(50), NrOfBytes.PROTOTYPE.create(30), NrOfBytes.PROTOTYPE.create(12),
            NrOfBytes.PROTOTYPE.create(5), NrOfBytes.PROTOTYPE.create(3), new NormalString("n/a")
        };
        // 10% of the total of 100 is hidden: the last three children, from index 3 on
        assertArrayEquals(new int[] { 3 }, new TypedTreeChildCombiner(0.9).getChildrenToCombine(children));
    }
}
