package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;
import com.sap.jvm.profiling.snapshot.SnapshotType;

import java.io.IOException;

/**
 * Generic base class for a {@link SnapshotElement} implementation.
 * <p>
 * A generic snapshot element has an id and a {@link SnapshotType} taken from the {@link SnapshotTypeTag}
 * annotation.
 * </p>
 * 
 */
public abstract class GenericSnapshotElement extends GenericResourceNameElement implements SnapshotElement {

    /**
     * This element's id.
     */
    private final int id;

    /**
     * The type of this elements. Never <code>null</code>.
     */
    private final SnapshotType type;

    /**
     * Creates a new element with id <code>id</code>.
     * 
     * @param id
     *            The element's id.
     */
    public GenericSnapshotElement(int id) {
        this.id = id;
        {
            // The type comes from the runtime class, so every concrete subclass must carry a
            // SnapshotTypeTag that is visible at runtime. Without it, getAnnotation returns null
            // and the next line throws NullPointerException.
            SnapshotTypeTag typeTag = getClass().getAnnotation(SnapshotTypeTag.class);
            this.type = typeTag.value();
        }
        assert this.type != null;
    }

    /**
     * Creates an element with its data read from <code>reader</code>.
     * 
     * @param reader
     *            The reader this element and all contained elements are read from.
     * @throws IOException
     *             If the underlying stream fails.
     */
    public GenericSnapshotElement(ResourceReader reader) throws IOException {
        super(reader);
        // The id follows the superclass data, matching the order used by write.
        this.id = reader.readInt32();
        {
            SnapshotTypeTag typeTag = getClass().getAnnotation(SnapshotTypeTag.class);
            this.type = typeTag.value();
        }
        assert this.type != null;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.SnapshotElement#getId()
     */
    public int getId() {
        return id;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // The type is not compared because it follows from the class. The cast is reached only
        // after super.equals returned true.
        return super.equals(other) && id == ((GenericSnapshotElement)other).id;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#hashCode()
     */
    @Override
    public int hashCode() {
        // XOR of the superclass hash and the id, consistent with equals.
        return super.hashCode() ^ id;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.GenericResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        super.write(writer);
        // This must stay after super.write, because the reading constructor expects the id at this
        // point.
        writer.writeInt32(id);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.SnapshotElement#getType()
     */
    public SnapshotType getType() {
        return type;
    }
}
