/*
 * Holds the change in opened-socket count between two profiles: the inherited quantity carries the
 * difference, and its own field carries the old value. Entries come from
 * NrOfOpenedSockets.getDifference or from read, and write stores the same two longs in matching
 * order. For display, getSubColumnEntry turns one entry into three columns, computing the new
 * count as difference plus old.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfOpenedSocketsDiff extends NrOfOpenedSockets implements Difference {

    /**
     * Prototype whose only role is to call read; the values it holds are never used by read.
     */
    static final NrOfOpenedSocketsDiff readerInstance = new NrOfOpenedSocketsDiff(0L, -1L);

    static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
            DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    static final Class[] subColumnTypes = { NrOfOpenedSocketsDiff.class, NrOfOpenedSockets.class, NrOfOpenedSockets.class };

    /**
     * Socket count in the comparison profile; getDifference sets it to 0 when the old entry is
     * null.
     */
    private final long otherNrOfOpenedSockets;

    NrOfOpenedSocketsDiff(long nrOfOpenedSockets, long otherNrOfOpenedSockets) {
        super(nrOfOpenedSockets);
        this.otherNrOfOpenedSockets = otherNrOfOpenedSockets;
    }

    /**
     * Get number of opened sockets in the comparison profile.
     *
     * @return number of opened sockets in the comparison profile
     */
    public long getOtherNrOfOpenedSockets() {
        return otherNrOfOpenedSockets;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // The first long is the difference and the second the old value, mirroring write.
        long readValue = reader.readInt64();
        long readOther = reader.readInt64();
        return new NrOfOpenedSocketsDiff(readValue, readOther);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getQuantity());
        writer.writeInt64(otherNrOfOpenedSockets);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getSubColumnEntry(int subColId) {
        // Column order matches subColumnTitles and subColumnTypes: difference, old, new; indexes
        // outside 0 to 2 throw IllegalArgumentException.
        if (subColId == 0) {
            return this;
        } else if (subColId == 1) {
            return getOldValue();
        } else if (subColId == 2) {
            return getNewValue();
        } else {
            throw new IllegalArgumentException("subColId must be in range 0..2");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends ProviderEntry>[] getSubColumnTypes() {
        return subColumnTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSubColumnTitles() {
        return subColumnTitles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNrOfStandardSubColumns() {
        return 1;
    }

    /**
     * Looks only at the difference, so an unchanged count reports true even when the old value is
     * nonzero.
     */
    public boolean isNull() {
        return getQuantity() == 0L;
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getNewValue() {
        // Difference plus old gives the newer count; for example, difference -2 and old 6 give 4,
        // returned as a new entry without totals.
        return new NrOfOpenedSockets(getQuantity() + getOtherNrOfOpenedSockets());
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getOldValue() {
        return new NrOfOpenedSockets(getOtherNrOfOpenedSockets());
    }
}
