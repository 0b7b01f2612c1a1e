package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * A key entry that can be given an added label modification while staying equal to the original.
 */
public interface ModifiableKeyEntry extends PersistableProviderEntry {

    /**
     * @param modification
     *            the modification to be added to the label
     * @return a new ProviderEntry that has the given modification. The result
     *         must otherwise be equals to this entry.
     */
    ModifiableKeyEntry getModifiedEntry(String modification);

    /**
     * @return the modification as it is added to the label for use in the
     *         arrangement display text
     */
    String getModificationLabel();
}
