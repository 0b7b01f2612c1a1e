package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Model for number of opened sockets.
 */
public class NrOfOpenedSockets extends BaseQuantity implements Diffable {

    /**
     * Create entry for number of opened sockets.
     *
     * @param nrOfOpenedSockets
     */
    public NrOfOpenedSockets(final long nrOfOpenedSockets) {
        super(nrOfOpenedSockets);
    }

    /**
     * Create entry for number of opened sockets.
     *
     * @param nrOfOpenedSockets
     * @param totalNrOfOpenedSockets
     */
    public NrOfOpenedSockets(final long nrOfOpenedSockets, final long totalNrOfOpenedSockets) {
        super(nrOfOpenedSockets, totalNrOfOpenedSockets);
    }

    /**
     * Create entry for number of opened sockets.
     *
     * @param nrOfOpenedSockets
     * @param totalNrOfOpenedSockets
     * @param showSign
     */
    public NrOfOpenedSockets(final long nrOfOpenedSockets, final long totalNrOfOpenedSockets, final boolean showSign) {
        super(nrOfOpenedSockets, totalNrOfOpenedSockets, showSign);
    }

    /**
     * Create entry for number of opened sockets.
     *
     * @param nrOfOpenedSockets
     * @param totalNrOfOpenedSockets
     * @param nrOfDisplayedOpenedSockets
     */
    public NrOfOpenedSockets(final long nrOfOpenedSockets, final long totalNrOfOpenedSockets,
            final long nrOfDisplayedOpenedSockets) {
        super(nrOfOpenedSockets, totalNrOfOpenedSockets, nrOfDisplayedOpenedSockets);
    }

    /**
     * Create entry for number of opened sockets.
     *
     * @param nrOfOpenedSockets
     * @param totalNrOfOpenedSockets
     * @param nrOfDisplayedOpenedSockets
     * @param nrOfParentOpenedSockets
     */
    public NrOfOpenedSockets(final long nrOfOpenedSockets, final long totalNrOfOpenedSockets,
            final long nrOfDisplayedOpenedSockets, final long nrOfParentOpenedSockets) {
        super(nrOfOpenedSockets, totalNrOfOpenedSockets, nrOfDisplayedOpenedSockets, nrOfParentOpenedSockets);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Difference getDifference(final ProviderEntry newEntry, final ProviderEntry oldEntry) {
        // Both entries are cast to NrOfOpenedSockets, and any other type throws
        // ClassCastException. A null old entry gives a comparison value of 0, so the diff's new
        // value then equals the difference.
        return new NrOfOpenedSocketsDiff(
                DiffEntryUtils.getDiffQuantity((NrOfOpenedSockets) newEntry, (NrOfOpenedSockets) oldEntry),
                oldEntry != null ? ((NrOfOpenedSockets) oldEntry).getQuantity() : 0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getAccumulation(final ProviderEntry[] entries) {
        // Only plain quantities are summed into a one-argument entry, so total, displayed and
        // parent counts are lost. An empty array returns 0, a null element throws
        // NullPointerException, and overflow wraps without notice.
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfOpenedSockets) entry).getQuantity();
        }
        return new NrOfOpenedSockets(resultValue);
    }
}
