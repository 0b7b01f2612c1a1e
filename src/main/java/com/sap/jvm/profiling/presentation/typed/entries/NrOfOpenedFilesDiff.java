/*
 * Holds the change in opened-file count between two profiles: the inherited quantity is the
 * difference, and a separate field keeps the comparison (old) value. NrOfOpenedFiles.getDifference
 * creates these entries, and read and write persist both longs in the same order.
 * getSubColumnEntry expands one entry into difference, old and new columns, and derives the new
 * value as difference plus old.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfOpenedFilesDiff extends NrOfOpenedFiles implements Difference {

    /**
     * Prototype used only to call read; read never looks at the values of this instance.
     */
    static final NrOfOpenedFilesDiff readerInstance = new NrOfOpenedFilesDiff(0L, -1L);

    static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
            DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    static final Class[] subColumnTypes = { NrOfOpenedFilesDiff.class, NrOfOpenedFiles.class, NrOfOpenedFiles.class };

    /**
     * Opened-file count of the comparison profile; it is 0 when getDifference received no old
     * entry.
     */
    private final long otherNrOfOpenedFiles;

    NrOfOpenedFilesDiff(long nrOfOpenedFiles, long otherNrOfOpenedFiles) {
        super(nrOfOpenedFiles);
        this.otherNrOfOpenedFiles = otherNrOfOpenedFiles;
    }

    /**
     * Get number of opened files in the comparison profile.
     *
     * @return number of opened files in the comparison profile
     */
    public long getOtherNrOfOpenedFiles() {
        return otherNrOfOpenedFiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Reads the difference first and the old value second, the same order write uses.
        long readValue = reader.readInt64();
        long readOther = reader.readInt64();
        return new NrOfOpenedFilesDiff(readValue, readOther);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getQuantity());
        writer.writeInt64(otherNrOfOpenedFiles);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getSubColumnEntry(int subColId) {
        // Indexes follow subColumnTitles: 0 is this difference, 1 the old value and 2 the new
        // value; any other index throws IllegalArgumentException.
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
     * Only the difference is checked, so an entry with difference 0 and old value 5 still counts
     * as null.
     */
    public boolean isNull() {
        return getQuantity() == 0L;
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getNewValue() {
        // Rebuilds the newer count as difference plus old, e.g. difference 3 and old 7 give 10;
        // each call creates a fresh entry without totals.
        return new NrOfOpenedFiles(getQuantity() + getOtherNrOfOpenedFiles());
    }

    /** {@inheritDoc} **/
    @Override
    public ProviderEntry getOldValue() {
        return new NrOfOpenedFiles(getOtherNrOfOpenedFiles());
    }
}
