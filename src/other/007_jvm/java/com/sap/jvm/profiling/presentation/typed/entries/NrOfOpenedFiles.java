package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Model for number of opened files.
 */
public class NrOfOpenedFiles extends BaseQuantity implements Diffable {

    /**
     * Create entry for number of opened files.
     *
     * @param nrOfOpenedFiles
     */
    public NrOfOpenedFiles(final long nrOfOpenedFiles) {
        super(nrOfOpenedFiles);
    }

    /**
     * Create entry for number of opened files.
     *
     * @param nrOfOpenedFiles
     * @param totalNrOfOpenedFiles
     */
    public NrOfOpenedFiles(final long nrOfOpenedFiles, final long totalNrOfOpenedFiles) {
        super(nrOfOpenedFiles, totalNrOfOpenedFiles);
    }

    /**
     * Create entry for number of opened files.
     *
     * @param nrOfOpenedFiles
     * @param totalNrOfOpenedFiles
     * @param showSign
     */
    public NrOfOpenedFiles(final long nrOfOpenedFiles, final long totalNrOfOpenedFiles, final boolean showSign) {
        super(nrOfOpenedFiles, totalNrOfOpenedFiles, showSign);
    }

    /**
     * Create entry for number of opened files.
     *
     * @param nrOfOpenedFiles
     * @param totalNrOfOpenedFiles 
     * @param nrOfDisplayedOpenedFiles
     */
    public NrOfOpenedFiles(final long nrOfOpenedFiles, final long totalNrOfOpenedFiles, final long nrOfDisplayedOpenedFiles) {
        super(nrOfOpenedFiles, totalNrOfOpenedFiles, nrOfDisplayedOpenedFiles);
    }

    /**
     * Create entry for number of opened files.
     *
     * @param nrOfOpenedFiles
     * @param totalNrOfOpenedFiles 
     * @param nrOfDisplayedOpenedFiles
     * @param nrOfParentOpenedFiles
     */
    public NrOfOpenedFiles(final long nrOfOpenedFiles, final long totalNrOfOpenedFiles, final long nrOfDisplayedOpenedFiles, final long nrOfParentOpenedFiles) {
        super(nrOfOpenedFiles, totalNrOfOpenedFiles, nrOfDisplayedOpenedFiles, nrOfParentOpenedFiles);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Difference getDifference(final ProviderEntry newEntry, final ProviderEntry oldEntry) {
        // Both entries are cast to NrOfOpenedFiles, so mixing entry types throws
        // ClassCastException. When oldEntry is null the comparison value is 0, so getNewValue of
        // the result equals the difference alone.
        return new NrOfOpenedFilesDiff(DiffEntryUtils.getDiffQuantity((NrOfOpenedFiles) newEntry, (NrOfOpenedFiles) oldEntry),
                oldEntry != null ? ((NrOfOpenedFiles) oldEntry).getQuantity() : 0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getAccumulation(final ProviderEntry[] entries) {
        // Only the base quantity of each entry is summed. The result is built with the
        // one-argument constructor, so total, displayed and parent counts are not carried over. An
        // empty array yields 0, a null element throws NullPointerException, and long overflow
        // wraps silently.
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfOpenedFiles) entry).getQuantity();
        }
        return new NrOfOpenedFiles(resultValue);
    }
}
