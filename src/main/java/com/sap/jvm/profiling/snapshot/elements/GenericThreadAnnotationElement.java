package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Generic base class for snapshot elements that are associated with a specific thread annotation.
 * 
 */
public abstract class GenericThreadAnnotationElement extends GenericResourceNameElement implements AnnotationAssociated {
    /**
     * The index of the annotation slot this element is associated with.
     */
    private final int annotationSlot;

    /**
     * Creates a new element for annotation slot <code>annotationSlot</code>.
     * 
     * @param annotationSlot
     *            The index of the annotation slot this element is associated with.
     */
    public GenericThreadAnnotationElement(int annotationSlot) {
        // Creates an element for the given slot index.
        this.annotationSlot = annotationSlot;
    }

    /**
     * Creates an element with its data read from <code>reader</code>.
     * 
     * @param resourceReader
     *            The reader this element and all contained elements are read from.
     * @throws IOException
     *             if the underlying stream fails.
     */
    public GenericThreadAnnotationElement(ResourceReader resourceReader) throws IOException {
        super(resourceReader);
        // The slot is read after the superclass data, the same order write uses. Changing the
        // order on either side breaks reading of stored elements.
        this.annotationSlot = resourceReader.readInt32();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.util.AnnotationAssociated#getAnnotationSlot()
     */
    public int getAnnotationSlot() {
        return annotationSlot;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // Elements are equal only when the superclass state and the slot both match. The cast is
        // reached only after super.equals returned true.
        return super.equals(other) && annotationSlot == ((GenericThreadAnnotationElement)other).annotationSlot;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#hashCode()
     */
    @Override
    public int hashCode() {
        // The slot is mixed into the superclass hash, consistent with equals.
        return super.hashCode() ^ annotationSlot;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        super.write(writer);
        // This must stay after super.write to match the reading constructor.
        writer.writeInt32(annotationSlot);
    }

}
