package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;

import java.io.IOException;

/**
 * Internal delegated implementation for interface ClsValue
 */
public class ClsValueImpl implements ClsValue {

    private ClassObject delegate;
    private ClassGeneration generationClassWasIn;
    private long nrOfClassesLoadedByOwnClassLoader;
    private static final int __VERSION = 0;
    /**
     * Indexed by generation id, with one slot per ClassGeneration value. A null slot means no
     * objects or bytes for that generation.
     */
    private ObjectsAndBytesInGenerations[] objectAndBytes;

    public class ObjectsAndBytesInGenerations {
        private final ClassGeneration generation;
        private long nrOfObjects;
        private long sizeInBytes;
        /**
         * Each entry carries its own format version, separate from the value's.
         */
        private static final int VERSION = 0;

        ObjectsAndBytesInGenerations(ClassGeneration gen, long nrOfObjects, long sizeInBytes) {
            this.generation = gen;
            this.nrOfObjects = nrOfObjects;
            this.sizeInBytes = sizeInBytes;
        }

        /**
         * Both values must belong to the same generation. Object and byte counts are added.
         */
        public void add(ClsValue toAdd) {
            assert (generation == toAdd.getGeneration());
            this.nrOfObjects += toAdd.getNrOfObjetcs();
            this.sizeInBytes += toAdd.getSizeOfObjects();
        }

        public void write(ResourceWriter writter) throws IOException {
            writter.writeVersion(VERSION);
            writter.writeInt16((short) this.generation.getId());
            writter.writeInt64(nrOfObjects);
            writter.writeInt64(sizeInBytes);
        }

        /**
         * Reads version, generation id, objects and bytes, in the order write() produces.
         */
        ObjectsAndBytesInGenerations(ResourceReader reader) throws IOException {
            reader.readVersion(VERSION, VERSION);
            this.generation = ClassGeneration.getDataType(reader.readInt16());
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

    /**
     * Create new Class statistic value instance.
     * 
     * @param obj the class where the distribution is made of.
     * @param gen the generation for which the distribution is made of
     * @param numberOfObjetcs number of allocated objects for this class in this generation.
     * @param allocatedBytes nr of bytes allocated for that class in this generation.
     * @return the new ClsValue
     */
    public static ClsValue create(ClassObject obj, ClassGeneration gen, long numberOfObjetcs, long allocatedBytes) {
        return new ClsValueImpl(obj, gen, numberOfObjetcs, allocatedBytes);
    }

    /**
     * Creates a class statistic value for one class in one generation. Can be used to create a sum over several
     * class statistics.
     * 
     * @param obj the base class the statistic belong to.
     * @param gen the generation the values belong to (possibly null)
     * @param numberOfObjetcs number of objects of this class in this generation.
     * @param allocatedBytes nr of bytes allocated for that class in this generation.
     */
    public ClsValueImpl(ClassObject obj, ClassGeneration gen, long numberOfObjetcs, long allocatedBytes) {
        this.delegate = obj;
        this.generationClassWasIn = gen;
        // getSum() increases this by one for each value added. A value plus two added values gives
        // 3.
        this.nrOfClassesLoadedByOwnClassLoader = 1; // by default we assume that object is loaded by own class loader
        objectAndBytes = new ObjectsAndBytesInGenerations[ClassGeneration.values().length];
        if (null != gen) {
            // Only the given generation gets a slot. With a null generation all slots stay empty
            // and the totals are zero.
            objectAndBytes[gen.getId()] = new ObjectsAndBytesInGenerations(gen, numberOfObjetcs, allocatedBytes);
        }
    }

    /**
     * Alternate constructor that creates new ClsValue from resource
     * 
     * @param reader the input reader to read from
     * @throws IOException for ivalid input.
     */
    public ClsValueImpl(ResourceReader reader) throws IOException {
        // The chained call allocates the slot array. It also leaves a zero entry in the UNKNOWN
        // slot, which is kept unless an entry read for that generation replaces it.
        this((ClassObject) null, ClassGeneration.UNKNOWN, 0, 0);
        reader.readVersion(__VERSION, __VERSION);
        this.delegate = reader.readClassObject();
        this.generationClassWasIn = ClassGeneration.getDataType(reader.readInt16());
        this.nrOfClassesLoadedByOwnClassLoader = reader.readInt64();
        // The entry count comes before the entries. Each entry goes to the slot of its own
        // generation, and a repeated generation overwrites the earlier one.
        int countOfGens = reader.readInt32();
        for (int i = 0; i < countOfGens; ++i) {
            ObjectsAndBytesInGenerations temp = new ObjectsAndBytesInGenerations(reader);
            objectAndBytes[temp.getGeneration().getId()] = temp;
        }
    }

    /**
     * Writes this statistic to a resource.
     * 
     * @param writer the writer to write to
     * @throws IOException for failures
     */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(__VERSION);
        writer.writeClassObject(delegate);
        writer.writeInt16((short) this.generationClassWasIn.getId());
        writer.writeInt64(this.nrOfClassesLoadedByOwnClassLoader);
        // we writer here the number of Generation in which number of objects and bytes conform to speed up the reading
        // procedure
        int countOfGens = 0;
        // The count must match exactly the non-null slots written by the second loop.
        for (int i = 0; i < ClassGeneration.values().length; ++i) {
            if (null != objectAndBytes[i]) {
                ++countOfGens;
            }
        }
        writer.writeInt32(countOfGens);
        for (int i = 0; i < ClassGeneration.values().length; ++i) {
            if (null != objectAndBytes[i]) {
                objectAndBytes[i].write(writer);
            }
        }
    }

    /**
     * Adds into this object and returns it rather than a new value. toAdd must have a non-null
     * generation.
     */
    public ClsValue getSum(ClsValue toAdd) {
        if (null == objectAndBytes[toAdd.getGeneration().getId()]) {
            objectAndBytes[toAdd.getGeneration().getId()] =
                new ObjectsAndBytesInGenerations(toAdd.getGeneration(), toAdd.getNrOfObjetcs(), toAdd.getSizeOfObjects());
        } else {
            objectAndBytes[toAdd.getGeneration().getId()].add(toAdd);
        }

        ++this.nrOfClassesLoadedByOwnClassLoader;
        return this;
    }

    public ClassObject getDelegate() {
        return this.delegate;
    }

    /**
     * Zero for a generation with no entry. gen must not be null.
     */
    public long getNrOfObjetcs(ClassGeneration gen) {
        ObjectsAndBytesInGenerations val = objectAndBytes[gen.getId()];
        if (val == null) {
            return 0;
        }
        return val.nrOfObjects;
    }

    public long getSizeOfObjects(ClassGeneration gen) {
        ObjectsAndBytesInGenerations val = objectAndBytes[gen.getId()];
        if (val == null) {
            return 0;
        }
        return val.sizeInBytes;
    }

    /**
     * Total over all generations: 3 young plus 5 old objects give 8.
     */
    public long getNrOfObjetcs() {

        ClassGeneration[] values = ClassGeneration.values();
        long ret = 0;
        for (ClassGeneration val : values) {
            ret = ret + getNrOfObjetcs(val);
        }
        return ret;

    }

    public long getSizeOfObjects() {

        ClassGeneration[] values = ClassGeneration.values();
        long ret = 0;
        for (ClassGeneration val : values) {
            ret = ret + getSizeOfObjects(val);
        }
        return ret;
    }

    /**
     * The generation given at construction. getSum() does not change it, even when it fills slots
     * of other generations.
     */
    public ClassGeneration getGeneration() {
        return this.generationClassWasIn;
    }

    public long getNumberOfClassesLoadedByThatClassLoader() {
        return this.nrOfClassesLoadedByOwnClassLoader;
    }

}
