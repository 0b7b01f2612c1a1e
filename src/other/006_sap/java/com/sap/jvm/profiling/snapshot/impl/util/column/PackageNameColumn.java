/*
 * Holds package names in a plain array and serializes them as a version, an int32 count and then
 * one name per entry. read replaces the whole array, and both read and write call
 * reportNextOrThrow once per entry, matching getWork, which counts one unit per entry.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

/**
 * Implements a column for package names.
 * @see PackageName
 */
public class PackageNameColumn implements SerializableColumn<PackageName> {

    private static final int VERSION = 0;

    /**
     * The columns data.
     */
    private PackageName[] packages;

    /**
     * Creates a new empty PackageNameColumn.
     */
    public PackageNameColumn() {
        // Starting with an empty array keeps size at 0 and lets write emit a count of 0 before any
        // data is loaded.
        packages = new PackageName[0];
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#fromList
     */
    public void fromList(List<PackageName> list) {
        // Copies the list into a new array of exactly its size; an empty list gives size 0.
        packages = list.toArray(new PackageName[list.size()]);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#get
     */
    public PackageName get(int index) {
        return packages[index];
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#read
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        packages = new PackageName[reader.readInt32()];

        for(int i=0; i<packages.length; ++i) {
            // Called before each entry, so the reporter can stop a long read by throwing partway
            // through.
            reporter.reportNextOrThrow();
            packages[i] = reader.readPackageName();
        }
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#size
     */
    public int size() {
        return packages.length;
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#write
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(packages.length);

        for(PackageName pkg : packages) {
            reporter.reportNextOrThrow();
            writer.writePackageName(pkg);
        }
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#getWork
     */
    public long getWork(int size) {
        return size;
    }
}
