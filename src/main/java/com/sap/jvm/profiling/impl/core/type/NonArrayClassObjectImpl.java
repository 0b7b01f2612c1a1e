/*
 * Models one non-array class for profiling. An instance is built either from a name alone, which
 * leaves no superclass, interfaces, fields or attributes, or by reading a full class record from a
 * ResourceReader. The reading constructor takes, in stream order, the loader, the superclass, the
 * interfaces, the two field counts, the full name, offset/name pairs for static then instance
 * fields, an attribute bit mask, the instance size, and an optional filename and source.
 * writeInternal emits the same items in the same order, so the two must change together. Boolean
 * accessors test single bits of the attribute mask.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.ProtectionType;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;

public class NonArrayClassObjectImpl extends ClassObjectImpl implements NonArrayClassObject {

  /**
   * Each flag is a distinct power of two, tested with & against attributes; for example, a public
   * final class carries 1 | 16 = 17.
   */
  private static final int IS_PUBLIC = 1;
  private static final int IS_PROTECTED = 2;
  private static final int IS_PRIVATE = 4;
  private static final int IS_ABSTRACT = 8;
  private static final int IS_FINAL = 16;
  private static final int IS_SYNTHETIC = 32;
  private static final int HAS_FINALIZER = 64;
  private static final int IS_ENUM = 128;
  private static final int IS_ANNOTATION = 256;
  private static final int IS_INTERFACE = 512;
  private static final int IS_STATIC = 1024;
  private static final int IS_SYNTHETIC_JRUBY = 2048;
  private static final int IS_SYNTHETIC_JAVA_SCRIPT = 4096;
  /**
   * These shared empty arrays stand in whenever a count is zero, so the length-based getters
   * return 0 without allocating.
   */
  private static final char[] EMPTY_CHAR_ARRAY = new char[0];
  private static final byte[][] EMPTY_UTF8_ARRAY = new byte[0][];
  private static final NonArrayClassObjectImpl[] NO_CLASSES = new NonArrayClassObjectImpl[0];

  /**
   * Holds the short name without the package part, except for synthetic JavaScript classes, which
   * keep the full name.
   */
  private final UTF8String className;
  private final PackageName packageName;
  /**
   * writeInternal writes index 0 when this is null.
   */
  protected final NonArrayClassObjectImpl superClass;
  protected final ClassLoaderObjectImpl classLoader;
  protected final NonArrayClassObjectImpl[] interfaces;

  /**
   * Offsets and names are parallel arrays: entry i of one belongs to entry i of the other. After
   * reading, both are ordered by ascending offset. A char serves as an unsigned 16-bit offset.
   */
  private final char[] staticFieldOffset;
  private final byte[][] staticFieldName;
  private final char[] instanceFieldOffset;
  private final byte[][] instanceFieldName;
  /**
   * A bit mask built from the flag constants above; it is read once and never changes.
   */
  private final int attributes;
  private final int size;
  private final UTF8String filename;
  private final String source;

  /**
   * Builds the lightweight variant. The interned full name is passed as-is to getPackageName
   * without splitting off a package. Every structural field is empty, zero or null, and the
   * session argument is ignored.
   */
  public NonArrayClassObjectImpl(final MappingInformation mapInfo, final UTF8String name, final UTF8String filename, final long id, final int index,
      final ClassLoaderObjectImpl classLoader, @SuppressWarnings("unused") final AbstractProfilingSessionImpl session) {
    super(id, index);
    this.classLoader = classLoader;
    this.className = mapInfo.intern(name);
    this.filename = filename;
    this.packageName = mapInfo.getPackageName(className, false);
    this.superClass = null;
    this.interfaces = NO_CLASSES;
    this.staticFieldOffset = EMPTY_CHAR_ARRAY;
    this.staticFieldName = EMPTY_UTF8_ARRAY;
    this.size = 0;
    this.instanceFieldOffset = EMPTY_CHAR_ARRAY;
    this.instanceFieldName = EMPTY_UTF8_ARRAY;
    this.attributes = 0;
    this.source = null;
  }

  public NonArrayClassObjectImpl(
        final ResourceReader reader,
        final MappingInformation mapInfo,
        final int index) throws IOException {

    // The superclass constructor reads its part of the record first, so everything below depends
    // on the reader being positioned right after it.
    super(reader, index);

    this.classLoader = (ClassLoaderObjectImpl) reader.readClassLoaderObject();
    assert this.classLoader != null;

    // The object read here must be a NonArrayClassObjectImpl, or the cast throws
    // ClassCastException.
    this.superClass = (NonArrayClassObjectImpl) reader.readClassObject();

    // read interfaces
    final int nrOfInterfaces = reader.readUint16();
    // A count of zero shares NO_CLASSES instead of allocating a new array.
    if (nrOfInterfaces > 0) {
      this.interfaces = new NonArrayClassObjectImpl[nrOfInterfaces];
      for (int i = 0; i < this.interfaces.length; i++) {
        this.interfaces[i] = (NonArrayClassObjectImpl) reader.readClassObject();
        // This check runs only when assertions are enabled.
        assert this.interfaces[i].isInterface();
      }
    } else {
      this.interfaces = NO_CLASSES;
    }

    // read static fields:
    final int nrOfStaticFields = reader.readUint16();
    // read instance fields
    final int nrOfInstanceFields = reader.readUint16();
    // first string is class name
    UTF8String name = mapInfo.intern(reader.readUTF());

    // In the stream, both counts come before the name, and the field entries come after it. This
    // constructor therefore reads the counts first and fills the arrays only after the name has
    // been consumed.
    if (nrOfStaticFields == 0) {
      this.staticFieldOffset = EMPTY_CHAR_ARRAY;
      this.staticFieldName = EMPTY_UTF8_ARRAY;
    } else {
      this.staticFieldOffset = new char[nrOfStaticFields];
      this.staticFieldName = new byte[nrOfStaticFields][];

      // Reads exactly nrOfStaticFields offset/name pairs and leaves both arrays sorted by offset.
      readOffsetsAndNames(staticFieldOffset, staticFieldName, mapInfo, reader);
    }

    if (nrOfInstanceFields == 0) {
      this.instanceFieldOffset = EMPTY_CHAR_ARRAY;
      this.instanceFieldName = EMPTY_UTF8_ARRAY;
    } else {
      this.instanceFieldOffset = new char[nrOfInstanceFields];
      this.instanceFieldName = new byte[nrOfInstanceFields][];

      readOffsetsAndNames(instanceFieldOffset, instanceFieldName, mapInfo, reader);
    }

    // The attributes must be read before the name is split, because isSyntheticJavaScriptClass
    // below tests this mask.
    this.attributes = reader.readInt32();

    if (isSyntheticJavaScriptClass()) {
      // synthetic JavaScript classes keep their full name and go into the '' package
      this.className = mapInfo.intern(name);

      // Synthetic JavaScript classes are put in the package with the interned empty name, whatever
      // slashes their name contains.
      this.packageName = mapInfo.getPackageName(mapInfo.intern(""), false);

    } else {
      // strip package name from class name
      final int lastDotPosition = name.lastIndexOf((byte) '/');
      // For example, with "java/util/HashMap" the last '/' is at 9, so the class name becomes
      // "HashMap" and the package becomes "java/util", turned into "java.util". With no slash,
      // lastIndexOf gives -1 and the whole name is kept.
      UTF8String tmpClassName = name.substring(lastDotPosition + 1, name.length());

      if (lastDotPosition == -1) {
        // no package given: use the '' package
        this.packageName = mapInfo.getPackageName(mapInfo.intern(""), false);
      } else {
        UTF8String tmpPackageName = name.substring(0, lastDotPosition);
        this.packageName = mapInfo.getPackageName(mapInfo.intern(tmpPackageName.replace((byte) '/', (byte) '.')), false);
      }

      this.className = mapInfo.intern(tmpClassName);
    }

    // The instance size follows the attribute mask in the stream.
    this.size = reader.readInt32();

    // Filename and source are optional trailing data. They are read only when reader.hasNext(2)
    // reports more input. A missing source flag counts as false, so a record that ends after the
    // filename has no source.
    if(reader.hasNext(2)){
      this.filename = reader.readUTF();
      boolean hasSource = reader.hasNext() ? reader.readBoolean() : false;
      if(hasSource){
        this.source = reader.readBigString();
      }else{
        this.source = null;
      }

    }else{
      this.filename = null;
      this.source = null;
    }
  }

  /**
   * Converts the stored UTF-8 bytes to a new String on each call. An index outside 0 to count−1
   * throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public final String getInstanceFieldName(int fieldIndex) {
    return UTF8Util.asString(instanceFieldName[fieldIndex]);
  }

  @Override
  public final NonArrayClassObjectImpl getInterface(int interIndex) {
    return interfaces[interIndex];
  }

  @Override
  public final int getNrOfDeclaredInstanceFields() {
    return instanceFieldName.length;
  }

  @Override
  public final int getNrOfInterfaces() {
    return interfaces.length;
  }

  @Override
  public final int getNrOfStaticFields() {
    return staticFieldName.length;
  }

  @Override
  public final String getStaticFieldName(int fieldIndex) {
    return UTF8Util.asString(staticFieldName[fieldIndex]);
  }

  @Override
  public final boolean isInterface() {
    return (this.attributes & IS_INTERFACE) != 0;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public final int getArrayDimension() {
    return 0;
  }

  @Override
  public final ClassLoaderObjectImpl getClassLoader() {
    return this.classLoader;
  }

  @Override
  public final String getName() {
    return className.toString();
  }

  @Override
  public final NonArrayClassObjectImpl getSuperClass() {
    return this.superClass;
  }

  @Override
  public final boolean isInternalClass() {
    return false;
  }

  @Override
  public int getInstanceSize() {
    return this.size;
  }

  /**
   * Fills offsets.length pairs from the reader while tracking whether the offsets already ascend.
   * Equal neighbours do not count as unsorted. Only when they do not ascend does an O(n²) exchange
   * sort run, and it swaps each name together with its offset. For example, offsets [12, 8] with
   * names [a, b] become [8, 12] with names [b, a].
   */
  private void readOffsetsAndNames(char[] offsets, byte[][] names, MappingInformation mapInfo, ResourceReader reader) throws IOException {
    int length = offsets.length;
    boolean isSorted = true;
    for (int i = 0; i < length; i++) {
      offsets[i] = reader.readUint16();
      // Names go through mapInfo.intern when the global string table is enabled. Otherwise the
      // bytes come straight from the UTF string just read.
      names[i] = mapInfo.useGlobalStringTable() ? mapInfo.intern(reader.readUTF()).getBytes() : reader.readUTF().getBytes();
      if (i > 0 && offsets[i - 1] > offsets[i]) {
        // not sorted
        isSorted = false;
      }
    }

    if (!isSorted) {
      for (int i = 0; i < length; i++) {
        for (int j = i + 1; j < length; j++) {
          if (offsets[i] > offsets[j]) {
            char tmpOffset = offsets[i];
            offsets[i] = offsets[j];
            offsets[j] = tmpOffset;

            byte[] tmpName = names[i];
            names[i] = names[j];
            names[j] = tmpName;
          }
        }
      }
    }
  }

  /**
   * The first matching bit wins, checked in the order public, protected, private. A mask with none
   * of these bits set means package-private.
   */
  @Override
  public ProtectionType getProtection() {
    if ((attributes & IS_PUBLIC) != 0) {
      return ProtectionType.IS_PUBLIC;
    } else if ((attributes & IS_PROTECTED) != 0) {
      return ProtectionType.IS_PROTECTED;
    } else if ((attributes & IS_PRIVATE) != 0) {
      return ProtectionType.IS_PRIVATE;
    } else {
      return ProtectionType.IS_PACKAGE_PRIVATE;
    }
  }

  @Override
  public boolean isSyntheticJRubyClass() {
    return (attributes & IS_SYNTHETIC_JRUBY) != 0;
  }

  @Override
  public boolean hasFinalizer() {
    return (attributes & HAS_FINALIZER) != 0;
  }

  @Override
  public boolean isAbstract() {
    return (attributes & IS_ABSTRACT) != 0;
  }

  @Override
  public boolean isAnnotation() {
    return (attributes & IS_ANNOTATION) != 0;
  }

  @Override
  public boolean isEnum() {
    return (attributes & IS_ENUM) != 0;
  }

  @Override
  public boolean isFinal() {
    return (attributes & IS_FINAL) != 0;
  }

  @Override
  public boolean isStatic() {
    return (attributes & IS_STATIC) != 0;
  }

  @Override
  public boolean isSynthetic() {
    return (attributes & IS_SYNTHETIC) != 0;
  }

  @Override
  public boolean isSyntheticJavaScriptClass() {
    return (attributes & IS_SYNTHETIC_JAVA_SCRIPT) != 0;
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // The record is framed as a packet with type 400. PrimitiveClassObjectImpl uses its own type
    // and appends data after writeInternal, so any change here also changes its layout.
    writer.initializePacket((short) 400);
    writeInternal(writer);
    writer.finalizePacket();
  }

  protected void writeInternal(ResourceWriter writer) throws IOException {

    writer.writeInt64(getId());
    writer.writeInt32(getClassLoader().getIndex());
    // The superclass is written by index rather than by id, with 0 marking no superclass.
    int superClassId = (getSuperClass() != null) ? getSuperClass().getIndex() : 0;
    writer.writeInt32(superClassId);

    int numberOfInterfaces = getNrOfInterfaces();
    // The counts are truncated to 16 bits, matching the readUint16 calls in the reading
    // constructor.
    writer.writeInt16((short) numberOfInterfaces);
    for (int i = 0; i < numberOfInterfaces; i++) {
      writer.writeInt32(getInterface(i).getIndex());
    }

    int numberOfStaticFields = getNrOfStaticFields();
    writer.writeInt16((short) numberOfStaticFields);

    int numberOfInstanceFields = getNrOfDeclaredInstanceFields();
    writer.writeInt16((short) numberOfInstanceFields);

    // The full internal name is written here, not the short className, so the reading constructor
    // can split it again.
    writer.writeString(getInternalFullName());

    for (int i = 0; i < numberOfStaticFields; i++) {
      // Offsets are written in their stored ascending order, so reading this record back skips the
      // sort in readOffsetsAndNames.
      writer.writeUint16(staticFieldOffset[i]);
      writer.writeString(getStaticFieldName(i));
    }

    for (int i = 0; i < numberOfInstanceFields; i++) {
      writer.writeUint16(instanceFieldOffset[i]);
      writer.writeString(getInstanceFieldName(i));
    }

    writer.writeInt32(attributes);

    // class size
    writer.writeInt32(size);
    
    // When filename is null, nothing trailing is written. When source is null, no boolean flag is
    // written either, and the reader then finds no flag and treats the source as absent.
    if(filename != null){
      writer.writeUTF(filename);
      
      if(source != null){
        writer.writeBoolean(true);
        writer.writeBigString(source);
      }
    }
  }

  @Override
  public ProfilingSession getSession() {
    // The session is taken from the class loader, which the reading constructor requires to be
    // non-null.
    return classLoader.getSession();
  }

  @Override
  public UTF8String getNameUTF() {
    return this.className;
  }

  @Override
  public UTF8String getPackageNameUTF() {
    return this.packageName.getName();
  }

  @Override
  public PackageName getPackage() {
    return this.packageName;
  }

  @Override
  public UTF8String getFilenameUTF() {
    return filename;
  }

  @Override
  public String getFilename() {
    if (filename == null) {
      return null;
    }

    return filename.toString();
  }

  @Override
  public String getSourceCode() {
    return this.source;
  }

}
