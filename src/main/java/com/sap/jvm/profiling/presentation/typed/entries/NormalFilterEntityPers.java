/*
 * Persists an optional filter name as a provider entry. write stores a presence flag followed by
 * the name only when one is set, and read turns the same layout back into a new entry. Comparison
 * ignores case and puts entries without a name after those with one; equals reuses that
 * comparison, and hashCode folds case per character so that it agrees with it.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalFilterEntityPers implements PersistableProviderEntry {

    /**
     * Carries no name. read builds its result only from the stream, so this instance's state does
     * not matter.
     */
    static final NormalFilterEntityPers readerInstance =
        new NormalFilterEntityPers((UTF8String) null);

    private UTF8String filterName = null;

    public NormalFilterEntityPers(String filterName) {
        // A null string leaves the field null, which write records as a false presence flag.
        if (filterName!=null) {
            this.filterName = UTF8Creator.create(filterName);
        }
    }

    public NormalFilterEntityPers(UTF8String filterName) {
        this.filterName = filterName;
    }

    public String getFilterName() {
        if (filterName == null) {
            return null;
        }
        return filterName.toString();
    }

    public PersistableProviderEntry read(ResourceReader reader)
    throws IOException {
        // Must mirror write: the flag comes first, and the name is read only when the flag is
        // true.
        boolean hasFilterName = reader.readBoolean();
        return new NormalFilterEntityPers( hasFilterName ? reader.readInternedUTF() : null);
    }

    public void write(ResourceWriter writer)
    throws IOException {
        writer.writeBoolean(filterName != null);
        if( filterName != null ) {
            writer.writeUTF(filterName);
        }
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalFilterEntityPers otherEntity = (NormalFilterEntityPers) other;
        // Null names sort last: null against "x" returns 1, "x" against null returns -1, and two
        // nulls are equal.
        if (filterName == null) {
            if (otherEntity.filterName == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (otherEntity.filterName == null) {
                return -1;
            } else {
                return filterName.compareToIgnoreCase(otherEntity.filterName);
            }
        }
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) return true;

        // Equality follows the case-insensitive ordering, so "Filter" and "filter" are equal.
        return compareTo((NormalFilterEntityPers)obj, null) == 0;
    }

    @Override
	public int hashCode() {
        if (filterName == null) {
            // This fixed value is shared by every nameless entry, since those all compare equal.
            return 17;
        }
        // Folded per character like compareToIgnoreCase, so names equal ignoring case hash alike.
        String name = filterName.toString();
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
