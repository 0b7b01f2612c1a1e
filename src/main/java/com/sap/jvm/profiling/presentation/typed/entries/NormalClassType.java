/*
 * Classifies a class into one of a fixed set of kinds and wraps that kind as a comparable,
 * persistable entry. The kind is either computed once from a ClassObject or passed in directly,
 * and it then drives ordering, equality, hashing and serialization. On disk a kind is stored as
 * its enum ordinal, so read and write depend on the enum constant order staying fixed.
 * readerInstance holds a null kind; read builds a fresh instance and does not use its state.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class NormalClassType implements PersistableProviderEntry {
  
  /**
   * Declaration order is both the sort order used by compareTo and the integer written by write,
   * so inserting or reordering constants changes sorting and makes stored data read back as the
   * wrong kind.
   */
  public static enum ClassType {
    CLASS_ARRAY,
    CLASS,
    INTERFACE_ARRAY,
    INTERFACE,
    PRIMITIVE_ARRAY,
    PRIMITIVE,
    INTERNAL_ARRAY,
    INTERNAL,
    UNDEFINED, 
    ENUM,
    ENUM_ARRAY;
    
    /**
     * Primitives are checked first. Zero dimensions means a plain class; otherwise the array's
     * base class goes through the same tests to pick the matching _ARRAY kind. Internal is tested
     * before the cast, and interface before enum. For example, an array whose base class is
     * neither primitive, internal, interface nor enum gives CLASS_ARRAY.
     */
    public static ClassType determineClassType(ClassObject clazz) {
      if (clazz.isPrimitive()) {
        return PRIMITIVE;
      }
      
      if (clazz.getArrayDimension() == 0) {
        if (clazz.isInternalClass()) {
          return INTERNAL;
        }
        
        // The cast assumes every zero-dimension class that is neither primitive nor internal is a
        // NonArrayClassObject; anything else throws ClassCastException.
        NonArrayClassObject asClass = (NonArrayClassObject) clazz;
        if (asClass.isInterface()) {
          return INTERFACE;
        }
        if (asClass.isEnum()) {
          return ENUM;
        }
        return CLASS;
      }
      
      // A non-zero dimension requires the object to be an ArrayClassObject.
      ClassObject base_clazz =  ((ArrayClassObject) clazz).getBaseClass();
      if (base_clazz.isPrimitive()) {
        return PRIMITIVE_ARRAY;
      }
      
      if (base_clazz.isInternalClass()) {
        return INTERNAL_ARRAY;
      }
      
      NonArrayClassObject asClass = (NonArrayClassObject) base_clazz;
      if (asClass.isInterface()) {
        return INTERFACE_ARRAY;
      }
      if (asClass.isEnum()) {
        return ENUM_ARRAY;
      }
      return CLASS_ARRAY;
    }
    
  }
  
  static final NormalClassType readerInstance =  new NormalClassType((ClassType) null); 
  
  private final ClassType type;
  
  public NormalClassType(ClassType type) {
    this.type = type;
  }
  
  public NormalClassType(ClassObject clazz) {
    this.type = ClassType.determineClassType(clazz);
  }
  
  /**
   * Orders by enum ordinal, so CLASS_ARRAY sorts first and ENUM_ARRAY last. other must be a
   * NormalClassType.
   */
  public int compareTo(ProviderEntry other, EntryContext context) {
    NormalClassType otherType = (NormalClassType) other;
    return this.type.compareTo(otherType.type);
  }
  
  public ClassType getType() {
    return type;
  }
  
  /**
   * Maps the ordinal written by write back through values(); an ordinal outside the enum's range
   * throws ArrayIndexOutOfBoundsException.
   */
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    return new NormalClassType(ClassType.values()[reader.readInt32()]); 
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt32(getType().ordinal());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof NormalClassType) {
      NormalClassType other = (NormalClassType) obj;
      return this.type == other.type;
      
    }
    return false;    
  }
  
  @Override
  public int hashCode() {
    return this.type.hashCode();
  }
}
