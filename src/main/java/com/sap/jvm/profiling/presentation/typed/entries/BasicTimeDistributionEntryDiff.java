/*
 * Holds one time distribution from an old timeframe and one from a new timeframe as a single diff
 * cell, and shows them as two sub-columns of BasicTimeDistributionEntry. Both are kept as
 * SimpleTimeDist, and write and read stream them old before new. Ordering compares the old
 * distributions first, and the no-change test compares old against new.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

import java.io.IOException;

/**
 * Diff-entry which contains a time distribution from an old and a new timeframe.
 */
public class BasicTimeDistributionEntryDiff implements Difference {

    /**
     * read uses none of this instance's fields, so an instance built from two empty distributions
     * is enough to call it on.
     */
    static final BasicTimeDistributionEntryDiff readerInstance = new BasicTimeDistributionEntryDiff(SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);

    static final String[] subColumnTitles = { DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    /**
     * Index 0 is the old value and index 1 the new one, matching subColumnTitles and
     * getSubColumnEntry. Every caller gets these same arrays, so their contents must stay
     * unchanged.
     */
    static final Class[] subColumnTypes = { BasicTimeDistributionEntry.class, BasicTimeDistributionEntry.class };

    private SimpleTimeDist oldDistribution;
    private SimpleTimeDist newDistribution;

    /**
     * Creates a new entry with duration distributions.
     * 
     * @param aOldDistribution The duration distribution in the old timeframe.
     * @param aNewDistribution The duration distribution in the new timeframe.
     */
    public BasicTimeDistributionEntryDiff(TimeDist aOldDistribution, TimeDist aNewDistribution) {
        oldDistribution = new SimpleTimeDist(aOldDistribution);
        newDistribution = new SimpleTimeDist(aNewDistribution);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Java evaluates arguments left to right, so the first distribution read becomes the old
        // one and the second the new one, the order write uses.
        return new BasicTimeDistributionEntryDiff(new SimpleTimeDist(reader), new SimpleTimeDist(reader));
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        oldDistribution.write(writer);
        newDistribution.write(writer);
    }

    @Override
    public ProviderEntry getSubColumnEntry(int subColId) {
        if (subColId == 0) {
            return getOldValue();
        } else if (subColId == 1) {
            return getNewValue();
        }
        throw new IllegalArgumentException("subColId (" + subColId + ") must be in range 0..1");
    }

    @Override
    public Class<? extends ProviderEntry>[] getSubColumnTypes() {
        return subColumnTypes;
    }

    @Override
    public String[] getSubColumnTitles() {
        return subColumnTitles;
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        if (other == this) {
            return 0;
        }

        BasicTimeDistributionEntryDiff otherEntry = (BasicTimeDistributionEntryDiff) other;

        // Old distributions decide first and new ones only break a tie; the cast throws
        // ClassCastException for any other entry type.
        int result = oldDistribution.compareTo(otherEntry.oldDistribution);
        if (result != 0) {
            return result;
        }

        return newDistribution.compareTo(otherEntry.newDistribution);
    }

    @Override
    public boolean isNull() {
        // Counts as null, meaning no change, when old and new compare equal.
        return oldDistribution.compareTo(newDistribution) == 0;
    }

    @Override
    public int getNrOfStandardSubColumns() {
        return 2;
    }

    @Override
    public ProviderEntry getNewValue() {
        return new BasicTimeDistributionEntry(newDistribution);
    }

    @Override
    public ProviderEntry getOldValue() {
        return new BasicTimeDistributionEntry(oldDistribution);
    }

}
