/*
 * Wraps a parameter specification string and orders it two ways. compareToUnique uses exact string
 * order. compareTo compares display text ignoring case, where an empty specification shows as a
 * localized placeholder.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalParameterSpec implements UniqueEntry {
    private final String paramSpec;

    public NormalParameterSpec(String paramSpec) {
        this.paramSpec = paramSpec;
    }

    public String getSpecification() {
        return paramSpec;
    }

    public String getDisplaySpecification() {
        if (paramSpec.length() == 0) {
            return I18n.___2("<no specification>");
        }
        return paramSpec;
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        // Precondition: other must be a NormalParameterSpec, or the cast throws
        // ClassCastException.
        NormalParameterSpec otherSpec = (NormalParameterSpec)other;
        return paramSpec.compareTo(otherSpec.paramSpec);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalParameterSpec otherSpec = (NormalParameterSpec)other;
        // Because display text is compared, an empty specification sorts by its placeholder label,
        // not as the empty string.
        return getDisplaySpecification().compareToIgnoreCase(otherSpec.getDisplaySpecification());
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        // The persistable copy carries only the raw string, never the placeholder text.
        return new NormalParameterSpecPers(paramSpec);
    }
}
