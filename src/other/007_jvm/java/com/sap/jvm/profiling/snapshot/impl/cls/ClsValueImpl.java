/*
 * Wraps a class object and forwards identity queries (name, package, loader, array shape) to it.
 * It also keeps per-generation object counts and byte sizes in an array indexed by generation id.
 * The constructor fills the slot of one generation. getSum merges another value's counts into the
 * matching slot and raises the loaded-class counter, mutating this instance. Writing emits the
 * version, class object, generation id, counter, the number of filled slots, and then each slot in
 * ascending id order; the reader constructor consumes exactly that sequence.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;

import java.io.IOException;

public class ClsValueImpl implements ClsValue {

    /**
     * Running totals for one generation, stored in the outer array at the index equal to that
     * generation's id.
     */
    public class ObjectsAndBytesInGenerations {
        private final ClassGeneration generation;
        private long nrOfObjects;
        private long sizeInBytes;

        ObjectsAndBytesInGenerations(ClassGeneration gen, long nrOfObjects, long sizeInBytes) {
            this.generation=gen;
            this.nrOfObjects = nrOfObjects;
            this.sizeInBytes = sizeInBytes;
        }

        /**
         * Adds the other value's counts for its own generation, which must equal this slot's
         * generation.
         */
        public void add(ClsValue toAdd) {
            assert generation == toAdd.getGeneration();
            nrOfObjects += toAdd.getNrOfObjetcs();
            sizeInBytes += toAdd.getSizeOfObjects();
        }

        /**
         * Field order here must match the reader constructor below: version, 16-bit generation id,
         * object count, byte size.
         */
        public void write(ResourceWriter writer) throws IOException {
            writer.writeVersion(VERSION);
            writer.writeInt16(generation.getId());
            writer.writeInt64(nrOfObjects);
            writer.writeInt64(sizeInBytes);
        }

        ObjectsAndBytesInGenerations(ResourceReader reader) throws IOException {
            reader.readVersion(VERSION, VERSION);
            generation = ClassGeneration.getDataType(reader.readInt16());
            nrOfObjects = reader.readInt64();
            sizeInBytes = reader.readInt64();
        }

        ClassGeneration getGeneration() {
            return generation;
        }

        long getNrOfObjects() {
            return nrOfObjects;
        }

        long getSizeInBytes() {
            return sizeInBytes;
        }

    }
    private ClassObject delegate;
    private ClassGeneration generationClassWasIn;
    /**
     * Starts at one in the constructor and grows by one on each getSum, so it counts the classes
     * merged into this value.
     */
    private long nrOfClassesLoadedByOwnClassLoader;

    private static final int VERSION = 0;

    /**
     * Shared zero value with no class object and UNKNOWN generation; its UNKNOWN slot holds zero
     * objects and zero bytes.
     */
    public static final ClsValueImpl EMPTY = new ClsValueImpl((ClassObject)null,ClassGeneration.UNKNOWN,0,0);
    /**
     * Array length equals the number of generation constants, so every generation id must be a
     * valid index; unfilled slots stay null.
     */
    private ObjectsAndBytesInGenerations[] objectAndBytes;

    /**
     * For example, generation OLD with 5 objects and 400 bytes fills only OLD's slot with (OLD, 5,
     * 400); all other slots are null and the counter is one.
     */
    public ClsValueImpl(ClassObject obj, ClassGeneration gen, long numberOfObjetcs, long allocatedBytes) {
        delegate = obj;
        generationClassWasIn = gen;
        nrOfClassesLoadedByOwnClassLoader = 1;
        objectAndBytes = new ObjectsAndBytesInGenerations[ClassGeneration.values().length];
        objectAndBytes[gen.getId()] = new ObjectsAndBytesInGenerations(gen,numberOfObjetcs,allocatedBytes);
    }

    public ClsValueImpl(ResourceReader reader) throws IOException  {
        // Delegates to the main constructor to allocate the slot array. This also leaves a zero
        // UNKNOWN slot that stays non-null unless the stream supplies one, so a later write
        // includes it.
        this((ClassObject)null,ClassGeneration.UNKNOWN,0,0);
        reader.readVersion(VERSION, VERSION);
        delegate = reader.readClassObject();
        generationClassWasIn = ClassGeneration.getDataType(reader.readInt16());
        nrOfClassesLoadedByOwnClassLoader = reader.readInt64();
        int countOfGens = reader.readInt32();
        for(int i=0; i<countOfGens; i++) {
            ObjectsAndBytesInGenerations temp= new ObjectsAndBytesInGenerations(reader);
            // Each stored slot is placed by its own generation id, not by its position in the
            // stream.
            objectAndBytes[temp.getGeneration().getId()] = temp;
        }
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeClassObject(delegate);
        writer.writeInt16(generationClassWasIn.getId());
        writer.writeInt64(nrOfClassesLoadedByOwnClassLoader);
        // The slot count is written before the slots because the reader needs it to know how many
        // entries follow.
        int countOfGens=0;
        for(int i=0; i<ClassGeneration.values().length;i++) {
            if(objectAndBytes[i] != null)
                countOfGens++;
        }
        writer.writeInt32(countOfGens);
        if(countOfGens == 0) {
            try {
                Thread.sleep(10000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        for(int i=0; i<ClassGeneration.values().length;i++) {
            if(objectAndBytes[i] != null)
                objectAndBytes[i].write(writer);
        }

    }

    /**
     * Merges in place. For example, an OLD slot of (5, 400) plus an OLD value of (3, 100) becomes
     * (8, 500) with the counter at two, while a YOUNG value creates a new YOUNG slot instead.
     */
    public ClsValue getSum(ClsValue toAdd) {

        if(objectAndBytes[toAdd.getGeneration().getId()] == null ) {
            objectAndBytes[toAdd.getGeneration().getId()] = new ObjectsAndBytesInGenerations(toAdd.getGeneration(),toAdd.getNrOfObjetcs(), toAdd.getSizeOfObjects());
        }else {
            objectAndBytes[toAdd.getGeneration().getId()].add(toAdd);
        }
        nrOfClassesLoadedByOwnClassLoader++;
        // I am reusing this value
        return this;

    }

    @Override
    public long getId() {
        return delegate.getId();
    }

    @Override
    public int getIndex() {
        return delegate.getIndex();
    }

    @Override
    public boolean isInternalClass() {
        return delegate.isInternalClass();
    }

    @Override
    public boolean isPrimitive() {
        return delegate.isPrimitive();
    }

    @Override
    public boolean isNoStack() {
        return delegate.isNoStack();
    }

    @Override
    public boolean isInlinedAway() {
        return delegate.isInlinedAway();
    }

    @Override
    public boolean isArrayClass() {
        return delegate.isArrayClass();
    }

    @Override
    public int getArrayDimension() {
        return delegate.getArrayDimension();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public UTF8String getNameUTF() {
        return delegate.getNameUTF();
    }

    @Override
    public String getPackageName() {
        return delegate.getPackageName();
    }

    @Override
    public PackageName getPackage() {
        return delegate.getPackage();
    }

    @Override
    public UTF8String getPackageNameUTF() {
        return delegate.getPackageNameUTF();
    }

    @Override
    public String getFullName() {
        return delegate.getFullName();
    }

    @Override
    public NonArrayClassObject getSuperClass() {
        return delegate.getSuperClass();
    }

    @Override
    public ClassLoaderObject getClassLoader() {
        return delegate.getClassLoader();
    }

    public ClassObject getDelegate() {
        return delegate;
    }

    /**
     * Returns zero for a generation with no slot instead of failing.
     */
    public long getNrOfObjetcs(ClassGeneration gen) {
        ObjectsAndBytesInGenerations val = objectAndBytes[gen.getId()];
        if(val==null) return 0; else return val.nrOfObjects;
    }

    public long getSizeOfObjects(ClassGeneration gen) {
        ObjectsAndBytesInGenerations val = objectAndBytes[gen.getId()];
        if(val==null) return 0; else return val.sizeInBytes;
    }

    /**
     * Reads the slot of the generation the class was recorded in and expects that slot to be
     * filled.
     */
    @Override
    public long getNrOfObjetcs() {
        return objectAndBytes[generationClassWasIn.getId()].nrOfObjects;
    }

    @Override
    public long getSizeOfObjects() {
        return objectAndBytes[generationClassWasIn.getId()].sizeInBytes;
    }

    public ClassGeneration getGeneration() {
        return generationClassWasIn;
    }

    @Override
    public long getNumberOfClassesLoadedByThatClassLoader() {
        return nrOfClassesLoadedByOwnClassLoader;
    }
}
