/*
 * Represents one class's statistic: its class object, the generation it was in, a count of classes
 * merged into it and, per generation, an object count and byte size. The per-generation figures
 * sit in an array indexed by ClassGeneration id, with null for generations that have no data.
 * getSum merges another value into this one in place, and the overall getters add up the filled
 * slots. write and the reading constructor use a versioned layout: class object, generation id,
 * class count, the number of filled slots, then each slot.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;

import java.io.IOException;

/**
 * Implementation of {@link ClsValue}
 */
public class ClsValueImpl implements ClsValue {
  private ClassObject delegate;
  private ClassGeneration generationClassWasIn;
  private long nrOfClassesLoadedByOwnClassLoader;
  /**
   * Layout version written before each value; the reader is given it as both bounds.
   */
  private static final int __VERSION = 0;

  /**
   * One slot per ClassGeneration, indexed by getId; this assumes ids run from 0 to
   * values().length-1.
   */
  private ObjectsAndBytesInGenerations[] objectAndBytes;

  /**
   * ObjectsAndBytesInGenerations sums up the number of objects and their size in bytes per generation
   */
  public class ObjectsAndBytesInGenerations {
    private final ClassGeneration generation;
    private long nrOfObjects;
    private long sizeInBytes;

    private static final int VERSION = 0;

    ObjectsAndBytesInGenerations(final ClassGeneration gen, final long nrOfObjects, final long sizeInBytes) {
      this.generation = gen;
      this.nrOfObjects = nrOfObjects;
      this.sizeInBytes = sizeInBytes;
    }

    /**
     * Adds toAdd's totals across all its generations into this slot. Callers must pass a value of
     * the same generation, which the assertion checks when assertions are enabled.
     */
    public void add(final ClsValue toAdd) {
      assert this.generation == toAdd.getGeneration();

      this.nrOfObjects += toAdd.getNrOfObjetcs();
      this.sizeInBytes += toAdd.getSizeOfObjects();
    }

    /**
     * Writes version, generation id, object count and size; the reading constructor consumes them
     * in the same order.
     */
    public void write(final ResourceWriter writer) throws IOException {
      writer.writeVersion(ClsValueImpl.ObjectsAndBytesInGenerations.VERSION);
      writer.writeInt16(this.generation.getId());
      writer.writeInt64(this.nrOfObjects);
      writer.writeInt64(this.sizeInBytes);

    }

    ObjectsAndBytesInGenerations(ResourceReader reader) throws IOException {
      reader.readVersion(ClsValueImpl.ObjectsAndBytesInGenerations.VERSION, ClsValueImpl.ObjectsAndBytesInGenerations.VERSION);

      this.generation = ClassGeneration.getDataType(reader.readInt16());
      this.nrOfObjects = reader.readInt64();
      this.sizeInBytes = reader.readInt64();

    }

    ClassGeneration getGeneration() {
      return this.generation;
    }

    long getNrOfObjects() {
      return this.nrOfObjects;
    }

    long getSizeInBytes() {
      return this.sizeInBytes;
    }
  }

  public static ClsValue create(final ClassObject obj, final ClassGeneration gen, final long numberOfObjetcs,
      final long allocatedBytes) {
    return new ClsValueImpl(obj, gen, numberOfObjetcs, allocatedBytes);
  }

  public ClsValueImpl(final ClassObject obj, final ClassGeneration gen, final long numberOfObjetcs,
      final long allocatedBytes) {
    this.delegate = obj;
    this.generationClassWasIn = gen;
    // Starts at one because the value counts its own class; each getSum adds one more.
    this.nrOfClassesLoadedByOwnClassLoader = 1L;

    this.objectAndBytes = new ObjectsAndBytesInGenerations[ClassGeneration.values().length];
    // A null generation leaves every slot empty, so all counts are zero.
    if (gen != null) {
      objectAndBytes[gen.getId()] = new ObjectsAndBytesInGenerations(gen, numberOfObjetcs, allocatedBytes);
    }
  }

  public ClsValueImpl(ResourceReader reader) throws IOException {
    // The delegated call fills the UNKNOWN slot with zeros. That slot stays unless the stream
    // holds an UNKNOWN slot, and write later emits it as a filled slot.
    this((ClassObject) null, ClassGeneration.UNKNOWN, 0, 0);

    reader.readVersion(__VERSION, __VERSION);

    this.delegate = reader.readClassObject();
    this.generationClassWasIn = ClassGeneration.getDataType(reader.readInt16());
    this.nrOfClassesLoadedByOwnClassLoader = reader.readInt64();
    int countOfGens = reader.readInt32();

    // Each slot is stored under the id it carries, so slot order in the stream does not matter; if
    // an id repeats, the last one wins.
    for (int i = 0; i < countOfGens; ++i) {
      ObjectsAndBytesInGenerations temp = new ObjectsAndBytesInGenerations(reader);

      this.objectAndBytes[temp.getGeneration().getId()] = temp;
    }
  }

  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(__VERSION);

    writer.writeClassObject(this.delegate);
    writer.writeInt16(this.generationClassWasIn.getId());
    writer.writeInt64(this.nrOfClassesLoadedByOwnClassLoader);

    // Filled slots are counted first because the reader needs the count before it reads the slots.
    int countOfGens = 0;
    for (int i = 0; i < ClassGeneration.values().length; ++i) {
      if (this.objectAndBytes[i] != null) {
        ++countOfGens;
      }
    }

    writer.writeInt32(countOfGens);
    for (int i = 0; i < ClassGeneration.values().length; ++i) {
      if (this.objectAndBytes[i] != null) {
        this.objectAndBytes[i].write(writer);
      }
    }
  }

  /**
   * Mutates and returns this value. All of toAdd's objects and bytes, summed over its generations,
   * are credited to toAdd's own generation. Example: this holds 10 OLD objects of 400 bytes and
   * toAdd is OLD with 5 objects of 200 bytes; afterwards OLD holds 15 objects and 600 bytes, and
   * the class count goes from 1 to 2.
   */
  @Override
  public ClsValue getSum(final ClsValue toAdd) {
    if (this.objectAndBytes[toAdd.getGeneration().getId()] == null) {
      this.objectAndBytes[toAdd.getGeneration().getId()] = new ObjectsAndBytesInGenerations(toAdd.getGeneration(),
          toAdd.getNrOfObjetcs(), toAdd.getSizeOfObjects());
    } else {
      this.objectAndBytes[toAdd.getGeneration().getId()].add(toAdd);
    }

    ++this.nrOfClassesLoadedByOwnClassLoader;

    return this;
  }

  @Override
  public ClassObject getDelegate() {
    return this.delegate;
  }

  /**
   * Empty slots count as zero.
   */
  @Override
  public long getNrOfObjetcs(ClassGeneration gen) {
    ObjectsAndBytesInGenerations val = this.objectAndBytes[gen.getId()];
    if (val == null) {
      return 0;
    }
    return val.nrOfObjects;
  }

  @Override
  public long getSizeOfObjects(ClassGeneration gen) {
    ObjectsAndBytesInGenerations val = this.objectAndBytes[gen.getId()];
    if (val == null) {
      return 0;
    }
    return val.sizeInBytes;
  }

  /**
   * Sums over every generation; for example, 3 young and 4 old objects give 7.
   */
  @Override
  public long getNrOfObjetcs() {
    ClassGeneration[] values = ClassGeneration.values();
    long ret = 0;

    for (ClassGeneration val : values) {
      ret += getNrOfObjetcs(val);
    }

    return ret;
  }

  @Override
  public long getSizeOfObjects() {
    ClassGeneration[] values = ClassGeneration.values();
    long ret = 0;

    for (ClassGeneration val : values) {
      ret += getSizeOfObjects(val);
    }

    return ret;
  }

  /**
   * Generation recorded at creation or read; getSum does not change it.
   */
  @Override
  public ClassGeneration getGeneration() {
    return this.generationClassWasIn;
  }
  
  public long getNumberOfClassesLoadedByThatClassLoader() {
    return this.nrOfClassesLoadedByOwnClassLoader;
  }
}
