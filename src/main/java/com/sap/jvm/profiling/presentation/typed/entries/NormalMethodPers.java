/*
 * Holds one method's identity (package, class, name, signature, return type), its access and
 * modifier flags packed into one int, two stack markers and an optional label. Entries come from a
 * MethodObject, from a stream through read on the reader instance, or from getModifiedEntry, which
 * copies an entry under a new label. write and read use the same field order. Ordering compares
 * the full display name without regard to case. Equality and hash use the five name parts plus the
 * label, not the flags or markers.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalMethodPers implements ModifiableKeyEntry, UniqueEntry {
  // Persistable read instance
  static final NormalMethodPers readerInstance = new NormalMethodPers();
  /**
   * The access bits (1 to 16) are exclusive: each constructor sets exactly one of them. The
   * static, final and native bits are ORed on top, so a public static final method gives 1|32|64 =
   * 97.
   */
  private static final int PUBLIC_INDEX = 1;
  private static final int PROTECTED_INDEX = 2;
  private static final int PRIVATE_INDEX = 4;
  private static final int PACKAGE_PRIVATE_INDEX = 8;
  private static final int UNKNOWN_TYPE_INDEX = 16;
  private static final int STATIC_INDEX = 32;
  private static final int FINAL_INDEX = 64;
  private static final int NATIVE_INDEX = 128;

  private boolean isNoStack;
  private boolean isInlinedAway;
  private UTF8String packageName;
  private UTF8String className;
  private UTF8String name;
  private UTF8String signature;
  private UTF8String returnType;
  private int typeIndex;
  /**
   * Null means an unmodified entry. Only read and getModifiedEntry set it, and it takes part in
   * the full name, equality, hash and serialized form.
   */
  String label = null;

  /**
   * Starts as a no-stack entry with unknown access. The name fields stay null, so the name getters
   * throw NullPointerException until read or getModifiedEntry fills them.
   */
  NormalMethodPers() {
    this.isNoStack = true;
    this.isInlinedAway = false;
    this.packageName = null;
    this.className = null;
    this.name = null;
    this.signature = null;
    this.returnType = null;
    this.typeIndex = UNKNOWN_TYPE_INDEX;
  }

  NormalMethodPers(MethodObject mo) {
    // Takes the package and class names from the method's own declaring class.
    this(mo, mo.getMethodClass());
  }

  /**
   * cls supplies only the package and class names. The final bit below still looks at
   * mo.getMethodClass(), not at cls.
   */
  NormalMethodPers(MethodObject mo, ClassObject cls) {
    this.isNoStack = mo.isNoStack();
    this.isInlinedAway = mo.isInlinedAway();

    packageName = cls.getPackageNameUTF();
    className = cls.getNameUTF();
    name = mo.getNameUTF();
    signature = mo.getSignatureUTF();
    returnType = mo.getReturnTypeUTF();

    // Access is tested in the order public, protected, private, and the first match wins, so
    // exactly one access bit is set.
    if (mo.isPublic()) {
      typeIndex = PUBLIC_INDEX;
    } else if (mo.isProtected()) {
      typeIndex = PROTECTED_INDEX;
    } else if (mo.isPrivate()) {
      typeIndex = PRIVATE_INDEX;
    } else {
      // Without system info and with additional method attributes reported,
      // the remaining case is package-private; otherwise the access is unknown.
      ProfilingSession session = mo.getSession();
      ProfilingCapabilities capabilities = session.getCapabilities();
      if (session.getSystemInfo() == null && capabilities.hasAdditionalMethodAttributes()) {
        // This check runs only when assertions are enabled; without them the bit is set
        // regardless.
        assert mo.isPackagePrivate();
        typeIndex = PACKAGE_PRIVATE_INDEX;
      } else {
        typeIndex = UNKNOWN_TYPE_INDEX;
      }
    }
    // Modifier bits are ORed in, so they combine with whichever access bit was chosen above.
    if (mo.isStatic()) {
      typeIndex |= STATIC_INDEX;
    }
    if (mo.isFinal() || mo.getMethodClass().isFinal()) {
      typeIndex |= FINAL_INDEX;
    }
    if (mo.isNative()) {
      typeIndex |= NATIVE_INDEX;
    }
  }

  /**
   * Each flag getter is a bit test on typeIndex; for 97, isPublic, isStatic and isFinal are true
   * and the rest are false.
   */
  public boolean isPublic() {
    return (typeIndex & PUBLIC_INDEX) != 0;
  }

  public boolean isProtected() {
    return (typeIndex & PROTECTED_INDEX) != 0;
  }

  public boolean isPrivate() {
    return (typeIndex & PRIVATE_INDEX) != 0;
  }

  public boolean isPackagePrivate() {
    return (typeIndex & PACKAGE_PRIVATE_INDEX) != 0;
  }

  public boolean isUnknownType() {
    return (typeIndex & UNKNOWN_TYPE_INDEX) != 0;
  }

  public boolean isStatic() {
    return (typeIndex & STATIC_INDEX) != 0;
  }

  public boolean isFinal() {
    return (typeIndex & FINAL_INDEX) != 0;
  }

  public boolean isNative() {
    return (typeIndex & NATIVE_INDEX) != 0;
  }

  public boolean isNoStack() {
    return isNoStack;
  }

  public boolean isInlinedAway() {
    return isInlinedAway;
  }

  public String getPackageName() {
    return packageName.toString();
  }

  public String getClassName() {
    return className.toString();
  }

  public String getName() {
    return name.toString();
  }

  /**
   * Builds "package.Class.name(signature)returnType", plus " label" when a label is set. The dot
   * after the package is added only when the package name is non-empty. So package "p", class "C",
   * name "m", signature "S", return "R" gives "p.C.m(S)R", and with an empty package it gives
   * "C.m(S)R".
   */
  public String getFullName() {
    StringBuffer result = new StringBuffer();
    result.append(getPackageName());
    if (result.length() > 0) {
      result.append('.');
    }
    result.append(getClassName());
    result.append('.');
    result.append(getName());
    result.append('(');
    result.append(getSignature());
    result.append(')');
    result.append(getReturnType());

    if (this.label != null) {
      result.append(" ").append(this.label); //$NON-NLS-1$
    }

    return result.toString();
  }

  public String getSignature() {
    return signature.toString();
  }

  public String getReturnType() {
    return returnType.toString();
  }

  /**
   * Fields are read in exactly the order write emits them. The label is preceded by a presence
   * boolean, so an absent label stays null. The receiver is not changed.
   */
  public PersistableProviderEntry read(ResourceReader rr) throws IOException {

    NormalMethodPers instance = new NormalMethodPers();

    instance.isNoStack = rr.readBoolean();
    instance.isInlinedAway = rr.readBoolean();
    instance.packageName = rr.readInternedUTF();
    instance.className = rr.readInternedUTF();
    instance.name = rr.readInternedUTF();
    instance.signature = rr.readInternedUTF();
    instance.returnType = rr.readInternedUTF();
    instance.typeIndex = rr.readInt32();
    boolean hasLabel = rr.readBoolean();
    if ( hasLabel ){
      instance.label = rr.readString();
    }

    return instance;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeBoolean(isNoStack);
    writer.writeBoolean(isInlinedAway);
    writer.writeUTF(packageName);
    writer.writeUTF(className);
    writer.writeUTF(name);
    writer.writeUTF(signature);
    writer.writeUTF(returnType);
    writer.writeInt32(typeIndex);
    // The presence flag lets read tell a null label from an empty one.
    writer.writeBoolean(this.label != null);
    if( this.label != null){
     writer.writeString( this.label ); 
    }
  }

  /**
   * o must be a NormalMethodPers or the cast throws ClassCastException. Comparing builds both full
   * names on every call, and the context is not used.
   */
  public int compareTo(final ProviderEntry o, EntryContext context) {
    if (this == o) return 0;

    final NormalMethodPers other = (NormalMethodPers) o;

    return this.getFullName().compareToIgnoreCase(other.getFullName());
  }

  /**
   * Delegates with a null context, which compareTo ignores.
   */
  public int compareToUnique(UniqueEntry o) {
    return compareTo(o, null);
  }

  /**
   * Already persistable, so it returns itself rather than a copy.
   */
  public PersistableProviderEntry getPersistable() {
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    if (!(obj instanceof NormalMethodPers)) return false;

    final NormalMethodPers other = (NormalMethodPers) obj;

    // Labels match when both are null, or when this label is non-null and equal to the other's.
    final boolean isLabelEqual = (this.label == other.label || (this.label != null && this.label.equals(other.label))==true);
    
    // typeIndex, isNoStack and isInlinedAway are not compared, so entries that differ only in
    // flags are equal.
    return packageName.equals(other.packageName) && className.equals(other.className) &&
           name.equals(other.name) && signature.equals(other.signature) &&
           returnType.equals(other.returnType) && isLabelEqual;
  }

  @Override
  public int hashCode() {
    int hash;

    hash = 17;

    // Starts at 17 and multiplies by 59 before adding each part, over the same fields equals
    // checks. This keeps equal entries at equal hashes.
    hash = hash * 59 + this.packageName.hashCode();
    hash = hash * 59 + this.className.hashCode();
    hash = hash * 59 + this.name.hashCode();
    hash = hash * 59 + this.signature.hashCode();
    hash = hash * 59 + this.returnType.hashCode();

    // A null label adds nothing, so the hash of an unlabeled entry stops after the return type.
    if (this.label != null) {
      hash = hash * 59 + this.label.hashCode();
    }
    return hash;
  }

  /**
   * Copies every field except the label into a new instance; the UTF8String references are shared,
   * not duplicated. Passing null gives an unlabeled copy, and the receiver is left unchanged.
   */
  public NormalMethodPers getModifiedEntry(final String label) {

    NormalMethodPers res = new NormalMethodPers();

    res.isNoStack = this.isNoStack;
    res.isInlinedAway = this.isInlinedAway;
    res.packageName = this.packageName;
    res.className = this.className;
    res.name = this.name;
    res.signature = this.signature;
    res.returnType = this.returnType;
    res.typeIndex = this.typeIndex;
    res.label = label;

    return res;
  }

  /**
   * Returns null for an unmodified entry.
   */
  public String getModificationLabel() {
    return this.label;
  }
}
