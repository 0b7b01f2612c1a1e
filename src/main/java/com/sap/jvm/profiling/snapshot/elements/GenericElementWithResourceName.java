package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Generic base class for snapshot elements that have a {@link ResourceName}.
 * 
 */
public abstract class GenericElementWithResourceName extends GenericResourceNameElement {
    /**
     * The name.
     */
    private final ResourceName name;

    /**
     * Creates a new element with <code>name</code>.
     * 
     * @param name
     *            The name.
     */
    public GenericElementWithResourceName(ResourceName name) {
        // The name is stored as given; getName, equals, hashCode and write use it without a check,
        // so a null name fails in equals, hashCode and write.
        this.name = name;
    }

    /**
     * Creates an element with its data read from <code>reader</code>.
     * 
     * @param reader
     *            The reader this element and all contained elements are read from.
     * @throws IOException
     *             If the underlying stream fails.
     */
    public GenericElementWithResourceName(ResourceReader reader) throws IOException {
        // The superclass data is read before the name because write emits it in that order. Both
        // sides must keep the same order or stored elements no longer read back.
        super(reader);
        this.name = reader.readResourceName();
    }

    /**
     * @return this element's name.
     */
    public ResourceName getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // The cast is reached only after super.equals returned true.
        return super.equals(other) && name.equals(((GenericElementWithResourceName)other).name);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the same state that equals compares, so equal elements get equal hashes.
        return super.hashCode() ^ name.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        super.write(writer);
        name.write(writer);
    }
}
