/*
 * Holds the description of one profiled method (id, index, owning class, name, signature, return
 * type, attribute bit flags, optional bound-method names and a location) and moves it between a
 * resource stream and memory. createFromInternal and createFromExternal read the same field order
 * from a ResourceReader. The internal variant turns a descriptor-style signature into a
 * comma-joined parameter list plus return type, marks profiling methods and asks the oracle for
 * bound methods. The external variant takes the strings as stored. write emits a packet that
 * mirrors that field order. Methods of synthetic JavaScript classes use the nested subclass, which
 * adds a definition line and column used by ordering and by write. Only the next link and the
 * location can change after construction.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.JRubyBoundMethodOracleImpl;
import com.sap.jvm.profiling.impl.util.InternalTypeConverterUTF;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class MethodObjectImpl implements MethodObject {
  /**
   * Reserved ids below zero, separate from the NO_METHOD_INDEX and INLINED_AWAY_INDEX values that
   * isNoStack and isInlinedAway compare against the index.
   */
  public static final int NO_METHOD_ID = -1;
  public static final int INLINED_AWAY_ID = -2;

  /**
   * Index values of the pseudo methods; isNoStack and isInlinedAway test the index, not the id,
   * against these.
   */
  public static final int NO_METHOD_INDEX = 1;
  public static final int INLINED_AWAY_INDEX = 2;

  /**
   * Bit flags combined in attributes, each its own power of two, so a public static final method
   * has 1 | 128 | 262144 = 262273 and every accessor below tests a single bit with a mask.
   */
  public static final int IS_PUBLIC = 1;
  public static final int IS_PROTECTED = 2;
  public static final int IS_PRIVATE = 4;
  public static final int IS_ABSTRACT = 8;
  public static final int IS_SYNTHETIC = 16;
  public static final int IS_SYNCHRONIZED = 32;
  public static final int IS_STRICT = 64;
  public static final int IS_FINAL = 128;
  public static final int IS_NATIVE = 256;
  public static final int IS_EMPTY = 512;
  public static final int IS_VANILLA_CONSTRUCTOR = 1024;
  public static final int IS_STATICALLY_CALLABLE = 2048;
  public static final int HAS_LOOPS = 4096;
  public static final int HAS_JSRS = 8192;
  public static final int HAS_MONITORS = 16384;
  public static final int IS_ACCESSOR = 32768;
  public static final int IS_DELGATOR = 65536;
  public static final int IS_OVERWRITING = 131072;
  public static final int IS_STATIC = 262144;
  public static final int IS_PROFILING = 524288;
  public static final int IS_BOUND_JRUBY_METHOD = 1048576;
  public static final int HAS_UNKNOWN_VISIBILITY = 2097152;

  /**
   * Command code passed to initializePacket at the start of every packet that write produces.
   */
  private static final int INITIALIZE_PACKET_COMMAND = 408;

  private final long id;
  private final int index;
  private final NonArrayClassObjectImpl classObject;
  private final UTF8String name;
  private final UTF8String signature;
  private final UTF8String returnType;
  private final int attributes;
  /**
   * Chain link set only through setNext; it is neither compared nor written by write.
   */
  private MethodObjectImpl next;
  /**
   * Set through setMethodLocation; asMethodLocation returns null until then.
   */
  private MethodLocation location;
  /**
   * Null unless bound JRuby method names exist; the factories fill it only when
   * IS_BOUND_JRUBY_METHOD ends up set in attributes.
   */
  private final UTF8String[] boundMethods;

  /**
   * Reads one method record whose signature is in internal descriptor form. The read order (id,
   * class, name, signature, attributes, optional bound names, optional definition position) must
   * match the stream. The converter is used twice because convertSignatureToExternal consumes the
   * parameter part and leaves the converter positioned at the return type.
   */
  public static MethodObjectImpl createFromInternal(ResourceReader reader, JRubyBoundMethodOracleImpl oracle, MappingInformation mapInfo, int index) throws IOException {
    long id = reader.readInt64();
    NonArrayClassObjectImpl classObject = (NonArrayClassObjectImpl) reader.readClassObject();
    assert classObject != null;
    UTF8String name = mapInfo.intern(reader.readUTF());
    assert name.length() > 0;
    byte[] internalSig = reader.readUTF().getBytes();
    InternalTypeConverterUTF converter = new InternalTypeConverterUTF(internalSig);
    UTF8String signature = mapInfo.intern(convertSignatureToExternal(converter));
    UTF8String returnType = mapInfo.intern(converter.getType());
    // When hasNext(4) reports four more bytes, a 32-bit attribute word is read; otherwise a single
    // native boolean is read, so apart from the flags added below only IS_NATIVE can be set.
    int attributes = 0;
    if (reader.hasNext(4)) {
      attributes = reader.readInt32();
    } else {
      if (reader.readBoolean()) {
        attributes |= IS_NATIVE;
      }
    }
    // The profiling flag is not in the stream; it is derived from mapInfo and ORed into whichever
    // attribute word was read.
    if (mapInfo.isProfilingMethod(classObject, name, signature, returnType)) {
      attributes |= IS_PROFILING;
    }
    UTF8String[] boundMethods = null;
    // If the stream marks bound methods, their names follow in the record; otherwise the oracle is
    // asked by class and name, and a non-null answer sets the flag so write later emits the list.
    if ((attributes & IS_BOUND_JRUBY_METHOD) != 0) {
      boundMethods = readBoundMethods(reader);
    } else {
      boundMethods = oracle.getBoundMethods(classObject, name);
      if (boundMethods != null) {
        attributes |= IS_BOUND_JRUBY_METHOD;
      }
    }
    // Only methods of synthetic JavaScript classes carry a line and column in the record; all
    // others leave them out and report 0 through the base getters.
    char defLine = 0;
    char defColumn = 0;
    if (classObject.isSyntheticJavaScriptClass()) {
      defLine = reader.readUint16();
      defColumn = reader.readUint16();
      return new MethodObjectWithDefinition(id, index, classObject, name, signature, returnType, attributes, boundMethods, defLine, defColumn);
    } else {
      return new MethodObjectImpl(id, index, classObject, name, signature, returnType, attributes, boundMethods);
    }
  }

  /**
   * Same field order as createFromInternal, but signature and return type are already in external
   * form and are only interned, the profiling flag is never added, and bound names come solely
   * from the stream.
   */
  public static MethodObjectImpl createFromExternal(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities, int index) throws IOException {
    long id = reader.readInt64();
    NonArrayClassObjectImpl classObject = (NonArrayClassObjectImpl) reader.readClassObject();
    assert classObject != null;
    UTF8String name = mapInfo.intern(reader.readUTF());
    assert name.length() > 0;
    UTF8String signature = mapInfo.intern(reader.readUTF());
    UTF8String returnType = mapInfo.intern(reader.readUTF());
    int attributes = 0;
    if (reader.hasNext(4)) {
      attributes = reader.readInt32();
    } else {
      if (reader.readBoolean()) {
        attributes |= IS_NATIVE;
      }
    }
    UTF8String[] boundMethods = null;
    if ((attributes & IS_BOUND_JRUBY_METHOD) != 0) {
      boundMethods = readBoundMethods(reader);
    }
    char defLine = 0;
    char defColumn = 0;
    if (classObject.isSyntheticJavaScriptClass()) {
      defLine = reader.readUint16();
      defColumn = reader.readUint16();
      return new MethodObjectWithDefinition(id, index, classObject, name, signature, returnType, attributes, boundMethods, defLine, defColumn);
    } else {
      return new MethodObjectImpl(id, index, classObject, name, signature, returnType, attributes, boundMethods);
    }
  }

  /**
   * The count is one unsigned byte, with 0xFF escaping to a following 32-bit count: 3 is stored as
   * the byte 3, while 300 is stored as 0xFF then 300. A negative escaped count throws IOException;
   * a count of 0 gives an empty, non-null array.
   */
  private static UTF8String[] readBoundMethods(ResourceReader reader) throws IOException {
    int len = reader.readUint8();
    if (len == 0xFF) {
      len = reader.readInt32();
      if (len < 0) {
        throw new IOException("Invalid number of bound methods: " + len);
      }
    }
    // Capacity is capped at 255 so a large count does not allocate its full size before the reads
    // succeed.
    List<UTF8String> result = new ArrayList<UTF8String>(Math.min(len, 0xFF));
    for(int i = 0; i < len; i++) {
      result.add(reader.readUTF());
    }
    return result.toArray(new UTF8String[result.size()]);
  }

  public MethodObjectImpl(long id, int index, NonArrayClassObjectImpl classObject, UTF8String name, UTF8String signature, UTF8String returnType, int attributes, UTF8String[] boundMethods) {
    this.id = id;
    this.index = index;
    this.classObject = classObject;
    this.name = name;
    this.signature = signature;
    this.returnType = returnType;
    this.attributes = attributes;
    this.boundMethods = boundMethods;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public final int getIndex() {
    return index;
  }

  @Override
  public NonArrayClassObjectImpl getMethodClass() {
    return classObject;
  }

  @Override
  public String getName() {
    return name.toString();
  }

  @Override
  public String getFullName() {
    // Builds class.name(signature)returnType; with class full name a.B, name f, signature int,long
    // and return type void the result is a.B.f(int,long)void.
    StringBuffer result = new StringBuffer(classObject.getFullName());
    result.append('.');
    result.append(getName());
    result.append('(');
    result.append(getSignature());
    result.append(')');
    result.append(getReturnType());
    return result.toString();
  }

  @Override
  public String getFullNameWithoutReturnType() {
    // Same format as getFullName without the return type suffix, e.g. a.B.f(int,long).
    StringBuffer result = new StringBuffer(classObject.getFullName());
    result.append('.');
    result.append(getName());
    result.append('(');
    result.append(getSignature());
    result.append(')');
    return result.toString(); 
  }
  
  @Override
  public String getSignature() {
    return signature.toString();
  }

  @Override
  public String getReturnType() {
    return returnType.toString();
  }

  @Override
  public boolean hasJsrs() {
    return (attributes & HAS_JSRS) != 0;
  }

  @Override
  public boolean hasLoops() {
    return (attributes & HAS_LOOPS) != 0;
  }

  @Override
  public boolean hasMonitors() {
    return (attributes & HAS_MONITORS) != 0;
  }

  @Override
  public boolean isAbstract () {
    return (attributes & IS_ABSTRACT) != 0;
  }

  @Override
  public boolean isAccessor() {
    return (attributes & IS_ACCESSOR) != 0;
  }

  @Override
  public boolean isDelegator() {
    return (attributes & IS_DELGATOR) != 0;
  }

  @Override
  public boolean isEmpty() {
    return (attributes & IS_EMPTY) != 0;
  }

  @Override
  public boolean isFinal() {
    return (attributes & IS_FINAL) != 0;
  }

  @Override
  public boolean isOverwriting() {
    return (attributes & IS_OVERWRITING) != 0;
  }

  /**
   * Inferred from none of the three visibility bits being set; HAS_UNKNOWN_VISIBILITY is not
   * consulted.
   */
  @Override
  public boolean isPackagePrivate() {
    return !isPrivate() && !isPublic() && !isProtected();
  }

  @Override
  public boolean isPrivate() {
    return (attributes & IS_PRIVATE) != 0;
  }

  @Override
  public boolean isProtected() {
    return (attributes & IS_PROTECTED) != 0;
  }

  @Override
  public boolean isPublic() {
    return (attributes & IS_PUBLIC) != 0;
  }

  @Override
  public boolean isStatic() {
    return (attributes & IS_STATIC) != 0;
  }

  @Override
  public boolean isStaticallyCallable() {
    return (attributes & IS_STATICALLY_CALLABLE) != 0;
  }

  @Override
  public boolean isStrict() {
    return (attributes & IS_STRICT) != 0;
  }

  @Override
  public boolean isSynchronized() {
    return (attributes & IS_SYNCHRONIZED) != 0;
  }

  @Override
  public boolean isSynthetic() {
    return (attributes & IS_SYNTHETIC) != 0;
  }

  @Override
  public boolean isVanillaConstructor() {
    return (attributes & IS_VANILLA_CONSTRUCTOR) != 0;
  }

  @Override
  public boolean isNative() {
    return (attributes & IS_NATIVE) != 0;
  }

  /**
   * Folds the 64-bit id into 32 bits by XOR of its halves, e.g. id 0x100000002 gives 1 ^ 2 = 3.
   */
  public int hashCode() {
    int hash = (int)(this.id >> 32) ^ (int) (this.id & 0xFFFFFFFFL);
    return hash;
  }

  public String toString() {
    return getFullName();
  }

  /**
   * The chain is built by callers through setNext; this class never sets it itself.
   */
  public MethodObjectImpl getNext() {
    return next;
  }

  public  void setNext(MethodObjectImpl next) {
    this.next = next;
  }

  /**
   * Orders by class, name, signature, return type, then definition line and column (0 for methods
   * without a definition), and finally by index, so distinct methods with identical text still get
   * a fixed order. The argument must be a MethodObjectImpl or the cast fails.
   */
  public int compareTo(MethodObject other) {
    if (this == other) {
      return 0;
    }
    MethodObjectImpl otherMethod = (MethodObjectImpl) other;
    int result = classObject.compareTo(otherMethod.classObject);
    if (result != 0) {
      return result;
    }
    result = name.compareTo(otherMethod.name);
    if (result != 0) {
      return result;
    }
    result = signature.compareTo(otherMethod.signature);
    if (result != 0) {
      return result;
    }
    result = returnType.compareTo(otherMethod.returnType);
    if (result != 0) {
      return result;
    }
    int dl1 = getDefinitionLine();
    int dl2 = otherMethod.getDefinitionLine();
    if (dl1 < dl2) {
      return -1;
    }
    if (dl1 > dl2) {
      return +1;
    }
    int dc1 = getDefinitionColumn();
    int dc2 = otherMethod.getDefinitionColumn();
    if (dc1 < dc2) {
      return -1;
    }
    if (dc1 > dc2) {
      return +1;
    }
   
    return compareByIndex(otherMethod);
  }

  /**
   * Like compareTo but case-insensitive for the text fields, and with no index fallback, so
   * methods differing only in case or index compare as 0.
   */
  public int compareToIgnoreCase(MethodObject other) {
    if (this == other) {
      return 0;
    }
    MethodObjectImpl otherMethod = (MethodObjectImpl) other;
    int result = classObject.compareToIgnoreCase(otherMethod.classObject);
    if (result != 0) {
      return result;
    }
    result = name.compareToIgnoreCase(otherMethod.name);
    if (result != 0) {
      return result;
    }
    result = signature.compareToIgnoreCase(otherMethod.signature);
    if (result != 0) {
      return result;
    }
    result = returnType.compareToIgnoreCase(otherMethod.returnType);
    if (result != 0) {
      return result;
    }
    int dl1 = getDefinitionLine();
    int dl2 = otherMethod.getDefinitionLine();
    if (dl1 < dl2) {
      return -1;
    }
    if (dl1 > dl2) {
      return +1;
    }
    int dc1 = getDefinitionColumn();
    int dc2 = otherMethod.getDefinitionColumn();
    if (dc1 < dc2) {
      return -1;
    }
    if (dc1 > dc2) {
      return +1;
    }
    return 0;
  }

  /**
   * Writes command, id, class index, name, signature, return type and the full attribute word,
   * then bound names only if present and the definition position only for synthetic JavaScript
   * classes. Since the attribute word is always written, a reader using the hasNext(4) test takes
   * the 32-bit branch.
   */
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) INITIALIZE_PACKET_COMMAND);
    writer.writeInt64(getId());
    writer.writeInt32(classObject.getIndex());
    writer.writeString(getName());
    writer.writeUTF(signature);
    writer.writeUTF(returnType);
    writer.writeInt32(attributes);
    if (boundMethods != null) {
      // Counts below 255 use one byte; 255 and above write the 0xFF escape followed by the 32-bit
      // count, matching readBoundMethods.
      if (boundMethods.length < 0xFF) {
        writer.writeInt8(boundMethods.length);
      } else {
        writer.writeInt8(0xFF);
        writer.writeInt32(boundMethods.length);
      }
      for(int i = 0; i < boundMethods.length; i++) {
        writer.writeUTF(boundMethods[i]);
      }
    }
    if (classObject.isSyntheticJavaScriptClass()) {
      // The char casts keep the low 16 bits, matching the readUint16 values the factories read.
      writer.writeUint16((char)getDefinitionLine());
      writer.writeUint16((char)getDefinitionColumn());
    }
    writer.finalizePacket();
  }

  /**
   * Prints the full name with a fixed ":0" suffix and no line break.
   */
  public void print(PrintStream stream) {
    stream.print(getFullName());
    stream.print(":0");
  }

  public ProfilingSession getSession() {
    return classObject.getSession();
  }

  /**
   * Each getType call consumes one parameter type until ')' is reached, and the pieces are joined
   * with commas, so the result length is the total type bytes plus one fewer separators than
   * parameters. Two parameters of 3 and 4 bytes give 3 + 4 + 1 = 8 bytes. With no parameters an
   * empty array is returned. The converter is left on the return type.
   */
  private static byte[] convertSignatureToExternal(InternalTypeConverterUTF converter) {
     List<byte[]> params = new ArrayList<byte[]>();
     converter.skip(1); // skip the '('.
     int length = 0;
     while (converter.get() != ')') {
       byte[] toAdd = converter.getType();
       params.add(toAdd);
       length += toAdd.length;
     }
     converter.skip(1); // skip the ')'.
     if (params.isEmpty()) {
       return new byte[0];
     }
     byte[] result = new byte[params.size() - 1 + length];
     int pos = 0;
     for( int i = 0; i < params.size(); i++) {
       if (i!= 0) {
         result[pos++] = ',';
       }
       byte[] param = params.get(i);
       System.arraycopy(param, 0, result, pos, param.length);
       pos += param.length;
     }
     return result;
  }

  /**
   * Explicit comparisons instead of subtraction keep the result correct for index values whose
   * difference would overflow int.
   */
  public int compareByIndex(MethodObject other) {
    int otherIndex = other.getIndex();
    return index < otherIndex ? -1 : index > otherIndex ? +1 : 0; 
  }

  public void setMethodLocation(MethodLocation location) {
    assert location.getMethod() == this;
    assert location.getLineNumber() == 0;
    this.location = location;
  }

  @Override
  public MethodLocation asMethodLocation() {
    return location;
  }
  
  /**
   * Detected by the index NO_METHOD_INDEX (1), not by the id.
   */
  @Override
  public boolean isNoStack() {
    return index == NO_METHOD_INDEX;
  }
  
  @Override
  public boolean isInlinedAway() {
    return index == INLINED_AWAY_INDEX;
  }
  
  @Override
  public UTF8String getNameUTF() {
    return name;
  }

  @Override
  public UTF8String getReturnTypeUTF() {
    return returnType;
  }

  @Override
  public UTF8String getSignatureUTF() {
    return signature;
  }

  @Override
  public boolean isProfilingMethod() {
    return (attributes & IS_PROFILING) != 0;
  }
  
  @Override
  public boolean isBoundJRubyMethod() {
    return (attributes & IS_BOUND_JRUBY_METHOD) != 0;
  }
  
  /**
   * Callers should check isBoundJRubyMethod first; with assertions off a method without names
   * returns null. The field array itself is returned.
   */
  @Override
  public UTF8String[] getBoundJRubyMethods() {
    assert boundMethods != null;
    return boundMethods;
  }
  
  /**
   * Base methods report 0 for line and column; MethodObjectWithDefinition overrides both, which
   * affects compareTo, compareToIgnoreCase and write.
   */
  @Override
  public int getDefinitionLine() {
    return 0;
  }

  @Override
  public int getDefinitionColumn() {
    return 0;
  }

  /**
   * Meaningful only when no visibility bit is set, which the assertion checks before the flag is
   * read.
   */
  @Override
  public boolean hasUnknownVisibility() {
    assert !isPrivate() && !isProtected() && !isPublic();
    return (attributes & HAS_UNKNOWN_VISIBILITY) != 0;
  }
  
 /**
  * Variant for methods of synthetic JavaScript classes, storing the definition line and column as
  * two 16-bit chars taken from the record.
  */
 private static class MethodObjectWithDefinition extends MethodObjectImpl {
    private final char defLine, defColumn;

    public MethodObjectWithDefinition(long id, int index, NonArrayClassObjectImpl classObject, UTF8String name, UTF8String signature, UTF8String returnType, int attributes, UTF8String[] boundMethods, char defLine, char defColumn) {
      super(id, index, classObject, name, signature, returnType, attributes, boundMethods);
      this.defLine = defLine;
      this.defColumn = defColumn;
    }
    
    public int getDefinitionLine() {
      return defLine;
    }

    public int getDefinitionColumn() {
      return defColumn;
    }
  }
}
