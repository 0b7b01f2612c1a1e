/*
 * Entry holding a short string and an optional longer string. Ordering, equality and hashing use
 * only the short string, compared case-sensitively.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalString implements UniqueEntry {
    private final String string;
    private final String longString;

    public NormalString(String string) {
        this.string = string;
        // This constructor leaves longString null, so getLongString can return null.
        this.longString = null;
    }

    public NormalString(String string, String longString) {
        this.string = string;
        this.longString = longString;
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        // The null context is harmless because compareTo never reads it.
        return compareTo(other, null);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalString otherString = (NormalString)other;
        // Plain String order is case-sensitive, so "B" sorts before "a".
        return string.compareTo(otherString.string);
    }

    public String getString() {
        return string;
    }

    public String getLongString() {
        return longString;
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        // Built from the short string alone, so the longer text is not carried over.
        return new NormalStringPers(string);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalString)) {
            return false;
        }
        return string.equals(((NormalString) obj).string);
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }
}
