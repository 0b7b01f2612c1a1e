/*
 * Persists a profiling filter store entry as a name plus directory and class-filter flags. The
 * private no-argument constructor gives empty defaults, the public one copies the three values
 * from a store entry that is not null, and read fills a fresh default instance from the stream.
 * write and read share one layout: a presence flag, the name only if present, then the directory
 * flag and the class-filter flag. Ordering uses only the name, ignoring case, while equals and
 * hashCode also take both flags into account and compare names exactly.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;

import java.io.IOException;

public class NormalFilterEntryPers implements PersistableProviderEntry {

    /**
     * Built with the private defaults. read does not touch this instance's fields, so it only
     * serves as a receiver.
     */
    static final NormalFilterEntryPers readerInstance = new NormalFilterEntryPers();

    private UTF8String entryName = null;
    private boolean isDirectory = false;
    private boolean isClassFilter = false;

    private NormalFilterEntryPers() {
    }

    public NormalFilterEntryPers(ProfilingFilterStoreEntry entry) {
        this();
        // A null entry keeps the defaults of no name and both flags false, which write stores as
        // three false booleans.
        if( entry != null ) {
            entryName = UTF8Creator.create(entry.getName());
            isDirectory = entry.isDirectory();
            isClassFilter = entry.isClassFilter();
        }
    }

    public String getEntryName() {
        return entryName.toString();
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isClassFilter() {
        return isClassFilter;
    }

    public PersistableProviderEntry read(ResourceReader reader)
    throws IOException {
        NormalFilterEntryPers result = new NormalFilterEntryPers();
        // The field order must stay identical to write, since the stream carries no field tags.
        boolean hasEntryName = reader.readBoolean();
        if( hasEntryName ) {
            result.entryName = reader.readInternedUTF();
        }
        result.isDirectory = reader.readBoolean();
        result.isClassFilter = reader.readBoolean();

        return result;
    }

    public void write(ResourceWriter writer)
    throws IOException {
        writer.writeBoolean(entryName != null);
        if( entryName != null ) {
            writer.writeUTF(entryName);
        }
        writer.writeBoolean(isDirectory);
        writer.writeBoolean(isClassFilter);
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalFilterEntryPers otherEntity = (NormalFilterEntryPers) other;
        // Entries without a name sort after named ones, and two nameless entries compare as 0 here
        // whatever their flags.
        if (entryName == null) {
            if (otherEntity.entryName == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (otherEntity.entryName == null) {
                return -1;
            } else {
                return entryName.compareToIgnoreCase(otherEntity.entryName);
            }
        }
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Names are matched case-sensitively here, and a null name only matches another null name.
        return
            (entryName == null
                ? ((NormalFilterEntryPers)obj).entryName == null
                : ((NormalFilterEntryPers)obj).entryName != null
                    && getEntryName().equals(((NormalFilterEntryPers)obj).getEntryName()))
            && isClassFilter() == ((NormalFilterEntryPers)obj).isClassFilter()
            && isDirectory() == ((NormalFilterEntryPers)obj).isDirectory();
    }

    @Override
	public int hashCode() {
        int hc = 17;
        int hashMultiplier = 59;
        hc = hc * hashMultiplier + (entryName == null ? 0 : entryName.hashCode());
        hc = hc * hashMultiplier + (isClassFilter ? 1 : 0);
        // Adds 2 rather than 1 for the directory flag, so the two flags shift the hash by
        // different amounts.
        hc = hc * hashMultiplier + (isDirectory ? 2 : 0);
        return hc;
    }
}
