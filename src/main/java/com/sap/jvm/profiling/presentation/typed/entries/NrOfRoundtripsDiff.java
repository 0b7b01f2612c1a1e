/*
 * Holds the change in roundtrip count between two profiles, with the difference as the base
 * quantity and the old value stored in the base total slot. NrOfRoundtrips.getDifference produces
 * these entries, read and write persist difference then old value, and getSubColumnEntry splits an
 * entry into difference, old and new columns, with the new value computed as difference plus old.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfRoundtripsDiff extends NrOfRoundtrips implements Difference {

    /**
     * Prototype on which read is called; read ignores its values.
     */
    static final NrOfRoundtripsDiff readerInstance = new NrOfRoundtripsDiff(0L, -1L);

    static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
            DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    static final Class[] subColumnTypes = { NrOfRoundtripsDiff.class, NrOfRoundtrips.class, NrOfRoundtrips.class };

    NrOfRoundtripsDiff(long nrOfRoundtrips, long otherNrOfRoundtrips) {
        // Passing the old value as the base total is what lets getOtherNrOfRoundtrips read it back
        // through getTotalQuantity.
        super(nrOfRoundtrips, otherNrOfRoundtrips);
    }

    /**
     * Get number of roundtrips in the comparison profile
     *
     * @return number of roundtrips in the comparison profile
     */
    public long getOtherNrOfRoundtrips() {
        return getTotalQuantity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // The difference is read first and the old value second, matching the order in write.
        long readValue = reader.readInt64();
        long otherTotal = reader.readInt64();
        return new NrOfRoundtripsDiff(readValue, otherTotal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getQuantity());
        writer.writeInt64(getOtherNrOfRoundtrips());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getSubColumnEntry(int subColId) {
        // The 0, 1 and 2 indexes map to the difference, old and new columns named in
        // subColumnTitles; other indexes throw IllegalArgumentException.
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
     * True whenever the difference is 0, regardless of the old value.
     */
    public boolean isNull() {
        return getQuantity() == 0L;
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getNewValue() {
        // Adds the old value back onto the difference: difference 5 and old 20 give 25, as a new
        // entry without totals.
        return new NrOfRoundtrips(getQuantity() + getOtherNrOfRoundtrips());
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getOldValue() {
        return new NrOfRoundtrips(getOtherNrOfRoundtrips());
    }
}
