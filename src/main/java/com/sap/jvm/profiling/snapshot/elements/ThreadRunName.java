/*
 * Resource-name element that carries one thread run name as a UTF8String on top of the data of
 * GenericResourceNameElement. The reader constructor and write handle the same fields in the same
 * order: base fields, then a version number, then the name.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element that holds the name of a thread run.
 */
@ResourceNameElementTag("thread run name")
public class ThreadRunName extends GenericResourceNameElement {
    private static final int VERSION = 0;
    private final UTF8String name;

    public ThreadRunName() {
        this.name = UTF8Creator.create(""); //$NON-NLS-1$
    }

    public ThreadRunName(UTF8String name) {
        // The name must not be null, because equals and hashCode call methods on it.
        this.name = name;
    }

    public ThreadRunName(ResourceReader reader) throws IOException {
        super(reader);
        reader.readVersion(0, VERSION);
        this.name = reader.readInternedUTF();
    }

    public UTF8String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            // An exact class match is required, so a subclass with the same name is never equal,
            // and the base fields must match first.
            if (obj instanceof ThreadRunName && this.getClass() == obj.getClass()) {
                ThreadRunName other = (ThreadRunName) obj;
                return other.name.equals(name);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the base hash, the class hash and the name hash, in line with the three checks in
        // equals.
        return super.hashCode() ^ this.getClass().hashCode() ^ name.hashCode();
    }

    @Override
    public String toString() {
        return "thread name: " + name;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        super.write(writer);
        writer.writeVersion(VERSION);
        writer.writeUTF(name);
    }
}
