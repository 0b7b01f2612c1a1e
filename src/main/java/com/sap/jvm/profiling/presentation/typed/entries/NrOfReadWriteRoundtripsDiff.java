/*
 * Holds the change in read/write roundtrip count between two profiles. Unlike the file and socket
 * variants, it stores the old value in the inherited total slot of the base quantity and reads it
 * back through getTotalQuantity. NrOfReadWriteRoundtrips.getDifference creates these entries, read
 * and write persist difference then old value, and getSubColumnEntry expands an entry into
 * difference, old and new columns.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfReadWriteRoundtripsDiff extends NrOfReadWriteRoundtrips implements Difference {

    /**
     * Prototype used only to call read; read ignores what this instance holds.
     */
    static final NrOfReadWriteRoundtripsDiff readerInstance = new NrOfReadWriteRoundtripsDiff(0L, -1L);

    static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
            DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    static final Class[] subColumnTypes = { NrOfReadWriteRoundtripsDiff.class, NrOfReadWriteRoundtrips.class,
            NrOfReadWriteRoundtrips.class };

    /**
     * The old value is passed as the base total, so getTotalQuantity on this entry yields the
     * comparison count rather than a call-tree total.
     */
    NrOfReadWriteRoundtripsDiff(long nrOfRoundtrips, long otherNrOfRoundtrips) {
        super(nrOfRoundtrips, otherNrOfRoundtrips);
    }

    /**
     * Get number of RW roundtrips in the comparison profile
     *
     * @return number of RW roundtrips in the comparison profile
     */
    public long getOtherNrOfRoundtrips() {
        // Returns the base total, which the constructor filled with the old value.
        return getTotalQuantity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // The difference is read before the old value, the same order write emits them.
        long readValue = reader.readInt64();
        long otherTotal = reader.readInt64();
        return new NrOfReadWriteRoundtripsDiff(readValue, otherTotal);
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
        // Column indexes follow subColumnTitles: 0 difference, 1 old, 2 new; any other index
        // throws IllegalArgumentException.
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
     * Only the difference decides this, so difference 0 with old value 9 is null.
     */
    public boolean isNull() {
        return getQuantity() == 0L;
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getNewValue() {
        // New value is difference plus old, e.g. difference 4 and old 10 give 14, as a fresh entry
        // with no total.
        return new NrOfReadWriteRoundtrips(getQuantity() + getOtherNrOfRoundtrips());
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getOldValue() {
        return new NrOfReadWriteRoundtrips(getOtherNrOfRoundtrips());
    }
}
