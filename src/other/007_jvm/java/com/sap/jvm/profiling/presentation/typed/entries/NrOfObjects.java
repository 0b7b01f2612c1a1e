/*
 * Counts objects as a BaseQuantity and acts as a Diffable, building NrOfObjectsDiff entries when
 * two profiles are compared and summing counts across several entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfObjects extends BaseQuantity implements Diffable {

    public NrOfObjects(long nrOfObjects) {
        super(nrOfObjects);
    }

    public NrOfObjects(long nrOfObjects, long totalNrOfObjects) {
        super(nrOfObjects, totalNrOfObjects);
    }

    public NrOfObjects(long nrOfObjects, long totalNrOfObjects, boolean showSign) {
        super(nrOfObjects, totalNrOfObjects, showSign);
    }

    public NrOfObjects(long nrOfObjects, long totalNrOfObjects, long nrOfDisplayedObjects) {
        super(nrOfObjects, totalNrOfObjects, nrOfDisplayedObjects);
    }

    public NrOfObjects(long nrOfObjects, long totalNrOfObjects, long nrOfDisplayedObjects, long nrOfParentObjects) {
        super(nrOfObjects, totalNrOfObjects, nrOfDisplayedObjects, nrOfParentObjects);
    }

    public Difference getDifference(final ProviderEntry newEntry, final ProviderEntry oldEntry) {
        // Both entries must be NrOfObjects or the casts throw ClassCastException; a null old entry
        // makes the comparison value 0.
        return new NrOfObjectsDiff(DiffEntryUtils.getDiffQuantity((NrOfObjects) newEntry, (NrOfObjects) oldEntry),
                oldEntry != null ? ((NrOfObjects) oldEntry).getQuantity() : 0L);
    }

    public ProviderEntry getAccumulation(final ProviderEntry[] entries) {
        // Sums only the quantities, and the result is a fresh entry without totals; an empty array
        // yields 0, and overflow wraps as in long arithmetic.
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfObjects) entry).getQuantity();
        }
        return new NrOfObjects(resultValue);
    }
}
