package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * This object contains NrOfRoundtrips.
 */
public class NrOfRoundtrips extends BaseQuantity implements Diffable {

    /**
     * Create new entry for number of roundtrips.
     *
     * @param nrOfRoundtrips number of roundtrips
     */
    public NrOfRoundtrips(final long nrOfRoundtrips) {
        super(nrOfRoundtrips);
    }

    /**
     * Create new entry for number of roundtrips.
     *
     * @param nrOfRoundtrips number of roundtrips
     * @param totalNrOfRoundtrips number of roundtrips in total
     */
    public NrOfRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips);
    }

    /**
     * Create new entry for number of roundtrips.
     *
     * @param nrOfRoundtrips number of roundtrips
     * @param totalNrOfRoundtrips total number of roundtrips
     * @param showSign
     */
    public NrOfRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips, final boolean showSign) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, showSign);
    }

    /**
     * Create new entry for number of roundtrips.
     *
     * @param nrOfRoundtrips number of roundtrips on current node
     * @param totalNrOfRoundtrips total number of roundtrips in call tree
     * @param nrOfDisplayedRoundtrips number of roundtrips displayed in UI
     */
    public NrOfRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips, final long nrOfDisplayedRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, nrOfDisplayedRoundtrips);
    }

    /**
     * Create new entry for number of roundtrips.
     *
     * @param nrOfRoundtrips
     * @param totalNrOfRoundtrips
     * @param nrOfDisplayedRoundtrips
     * @param nrOfParentRoundtrips
     */
    public NrOfRoundtrips(final long nrOfRoundtrips, final long totalNrOfRoundtrips, final long nrOfDisplayedRoundtrips,
            final long nrOfParentRoundtrips) {
        super(nrOfRoundtrips, totalNrOfRoundtrips, nrOfDisplayedRoundtrips, nrOfParentRoundtrips);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Difference getDifference(final ProviderEntry newEntry, final ProviderEntry oldEntry) {
        // Both entries are cast to NrOfRoundtrips, so another entry type throws
        // ClassCastException. A null old entry gives comparison value 0, and the new value then
        // equals the difference.
        return new NrOfRoundtripsDiff(DiffEntryUtils.getDiffQuantity((NrOfRoundtrips) newEntry, (NrOfRoundtrips) oldEntry),
                oldEntry != null ? ((NrOfRoundtrips) oldEntry).getQuantity() : 0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getAccumulation(final ProviderEntry[] entries) {
        // Sums base quantities into a one-argument entry, dropping total, displayed and parent
        // counts. An empty array yields 0, a null element throws NullPointerException, and
        // overflow wraps silently.
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfRoundtrips) entry).getQuantity();
        }
        return new NrOfRoundtrips(resultValue);
    }

}
