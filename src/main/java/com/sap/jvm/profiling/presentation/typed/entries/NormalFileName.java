/*
 * Represents a source file name as a provider entry that can be written to a resource stream, read
 * back, and compared both for display and for uniqueness. The constructor splits the full name
 * once into a path part and a last component, so the getters only return stored strings. Display
 * ordering and hashing work on the display text, while equals and unique comparison work on the
 * raw name.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.io.FileUtils;

import java.io.IOException;

public final class NormalFileName
implements PersistableProviderEntry, UniqueEntry {

    /**
     * Holds an empty name. read ignores the receiver's fields and returns a fresh entry, so an
     * instance like this is enough to call it on.
     */
    static final NormalFileName readerInstance = new NormalFileName(
        UTF8Creator.create(""));

    private final UTF8String name;
    private final String pathName;
    private final String fileName;

    public NormalFileName(UTF8String name) {
        assert name != null;
        this.name = name;

        // the file name is broken into two. Pathname is the directory path of the file.
        // File name is the last component of the full name.
        this.pathName = FileUtils.getFullPath(name.toString());
        this.fileName = FileUtils.getName(name.toString());
    }

    public UTF8String getName() {
        return name;
    }

    public String getDisplayFileName() {
        // An empty name is shown as the localized unknown-file text, and compareTo and hashCode
        // then work on that text too.
        if (name.length() == 0) {
            return I18n.___2("<unknown file>");
        } else {
            return name.toString();
        }
    }

    public String getPathName() {
        return pathName;
    }

    public String getFileName() {
        return fileName;
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalFileName otherFile = (NormalFileName) other;

        String str1 = getDisplayFileName();
        String str2 = otherFile.getDisplayFileName();

        // The comparison ignores case first, then uses a case-sensitive tie breaker so that names
        // differing only in case still get a fixed order. For "a.txt" and "A.txt" the first step
        // gives 0, and the second puts "A.txt" first because 'A' is 65 and 'a' is 97.
        int result = str1.compareToIgnoreCase(str2);
        if (result == 0) {
            result = str1.compareTo(str2);
        }
        return result;
    }

    public PersistableProviderEntry read(ResourceReader reader)
    throws IOException {
        return new NormalFileName(reader.readInternedUTF());
    }

    public void write(ResourceWriter writer)
    throws IOException {
        writer.writeUTF(name);
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NormalFileName)) {
            return false;
        }
        return (compareToUnique((NormalFileName) obj) == 0);
    }

    @Override
	public int hashCode() {
        // Hashes the display text, which is the raw name or, for an empty name, the fixed
        // unknown-file text.
        return getDisplayFileName().hashCode();
    }

    public int compareToUnique(UniqueEntry other) {
        NormalFileName otherFile = (NormalFileName) other;
        return name.compareTo(otherFile.name);
    }

    public PersistableProviderEntry getPersistable() {
        return this;
    }

}
