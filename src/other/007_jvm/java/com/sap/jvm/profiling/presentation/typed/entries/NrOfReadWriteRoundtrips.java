package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * This object contains NrOfReadWriteRoundtrips.
 */
public class NrOfReadWriteRoundtrips extends BaseQuantity implements Diffable {

    /**
     * Create new entry for number of RW roundtrips.
     *
     * @param nrOfRoundtrips number of RW roundtrips
     */
    public NrOfReadWriteRoundtrips(final long nrOfRoundtrips) {
        super(nrOfRoundtrips);
    }

    /**
     * Create new entry for number of RW roundtrips.
     *
     * @param nrOfRoundtrips number of RW roundtrips
     * @param totalNrOfRoundtrips number of roundtrips in total
     */
    public NrOfReadWriteRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips);
    }

    /**
     * Create new entry for number of RW roundtrips.
     *
     * @param nrOfRoundtrips number of RW roundtrips
     * @param totalNrOfRoundtrips total number of RW roundtrips
     * @param showSign
     */
    public NrOfReadWriteRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips, final boolean showSign) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, showSign);
    }

    /**
     *
     * Create new entry for number of RW roundtrips.
     *
     * @param nrOfRoundtrips number of RW roundtrips on current node
     * @param totalNrOfRoundtrips total number of RW roundtrips in call tree
     * @param nrOfDisplayedRoundtrips number of RW roundtrips displayed in UI
     */
    public NrOfReadWriteRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips,
            final long nrOfDisplayedRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, nrOfDisplayedRoundtrips);
    }

    /**
     * Adds the parent count to the three-value form. All four values go to BaseQuantity unchanged.
     */
    public NrOfReadWriteRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips,
            final long nrOfDisplayedRoundtrips, final long nrOfParentRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, nrOfDisplayedRoundtrips, nrOfParentRoundtrips);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Difference getDifference(final ProviderEntry newEntry, final ProviderEntry oldEntry) {
        // Both entries are cast to NrOfReadWriteRoundtrips, so other entry types throw
        // ClassCastException. With a null old entry the comparison value is 0, and the diff's new
        // value equals the difference.
        return new NrOfReadWriteRoundtripsDiff(
                DiffEntryUtils.getDiffQuantity((NrOfReadWriteRoundtrips) newEntry, (NrOfReadWriteRoundtrips) oldEntry),
                oldEntry != null ? ((NrOfReadWriteRoundtrips) oldEntry).getQuantity() : 0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getAccumulation(final ProviderEntry[] entries) {
        // Only base quantities are summed, and the one-argument result drops total, displayed and
        // parent counts. An empty array gives 0, a null element throws NullPointerException, and
        // overflow wraps silently.
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfReadWriteRoundtrips) entry).getQuantity();
        }
        return new NrOfReadWriteRoundtrips(resultValue);
    }

}
