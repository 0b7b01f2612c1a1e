/*
 * Represents the change in an object count between two profiles, keeping the difference and the
 * comparison value in BaseDiffQuantity, and supplies the three sub-column layout of difference,
 * old value and new value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class NrOfObjectsDiff extends BaseDiffQuantity {

    /**
     * Prototype used to call read; read builds a fresh entry and ignores the values held by this
     * instance.
     */
    static final NrOfObjectsDiff readerInstance = new NrOfObjectsDiff(0L, -1L);

    static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
            DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };
    static final Class[] subColumnTypes = { NrOfObjectsDiff.class, NrOfObjects.class, NrOfObjects.class };

    NrOfObjectsDiff(long nrOfObjects, long otherNrOfObjects) {
        super(nrOfObjects, otherNrOfObjects);
    }

    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // The difference comes first and the comparison value second, and this order must match
        // what the writer emits.
        long readValue = reader.readInt64();
        long otherTotal = reader.readInt64();
        return new NrOfObjectsDiff(readValue, otherTotal);
    }

    @SuppressWarnings("unchecked")
    public Class<? extends ProviderEntry>[] getSubColumnTypes() {
        return subColumnTypes;
    }

    public String[] getSubColumnTitles() {
        return subColumnTitles;
    }

    public int getNrOfStandardSubColumns() {
        return 1;
    }

    @Override
    protected ProviderEntry create(long quantity) {
        return NrOfObjects.PROTOTYPE.create(quantity);
    }
}
