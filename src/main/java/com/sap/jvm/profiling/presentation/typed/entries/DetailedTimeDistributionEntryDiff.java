/*
 * Pairs an old-timeframe and a new-timeframe time distribution in one diff cell, presented as two
 * sub-columns of DetailedTimeDistributionEntry. Both are stored as SimpleTimeDist and are streamed
 * old first, new second, by write and read alike. Sorting looks at the old distributions before
 * the new ones, and the entry is null when both sides compare equal.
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
public class DetailedTimeDistributionEntryDiff implements Difference {

    /**
     * read touches no field of this instance, so two empty distributions suffice for the instance
     * it is called on.
     */
    static final DetailedTimeDistributionEntryDiff readerInstance = new DetailedTimeDistributionEntryDiff(SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);

    static final String[] subColumnTitles = { DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    /**
     * Position 0 is old and position 1 new, in line with subColumnTitles and getSubColumnEntry;
     * the same arrays go to every caller, so they must not be modified.
     */
    static final Class[] subColumnTypes = { DetailedTimeDistributionEntry.class, DetailedTimeDistributionEntry.class };

    private SimpleTimeDist oldDistribution;
    private SimpleTimeDist newDistribution;

    /**
     * Creates a new entry with duration distributions.
     * 
     * @param aOldDistribution The duration distribution in the old timeframe.
     * @param aNewDistribution The duration distribution in the new timeframe.
     */
    public DetailedTimeDistributionEntryDiff(TimeDist aOldDistribution, TimeDist aNewDistribution) {
        oldDistribution = new SimpleTimeDist(aOldDistribution);
        newDistribution = new SimpleTimeDist(aNewDistribution);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Arguments are evaluated left to right, so the first distribution read is the old one and
        // the second the new one, matching write.
        return new DetailedTimeDistributionEntryDiff(new SimpleTimeDist(reader), new SimpleTimeDist(reader));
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

        // Throws ClassCastException if other is not this diff type.
        DetailedTimeDistributionEntryDiff otherEntry = (DetailedTimeDistributionEntryDiff) other;

        // Old distributions give the order; new ones only break ties.
        int result = oldDistribution.compareTo(otherEntry.oldDistribution);
        if (result != 0) {
            return result;
        }

        return newDistribution.compareTo(otherEntry.newDistribution);
    }

    @Override
    public boolean isNull() {
        // Equal old and new distributions mean nothing changed, so the diff counts as null.
        return oldDistribution.compareTo(newDistribution) == 0;
    }

    @Override
    public int getNrOfStandardSubColumns() {
        return 2;
    }

    @Override
    public ProviderEntry getNewValue() {
        return new DetailedTimeDistributionEntry(newDistribution);
    }

    @Override
    public ProviderEntry getOldValue() {
        return new DetailedTimeDistributionEntry(oldDistribution);
    }

}
