/*
 * Holds a reference type's name, signature and source file name as fixed values given at
 * construction, and answers the JDT reference-type queries from them alone. Only the single "Java"
 * stratum is reported, and the source queries derive from the one stored source name. Queries
 * about fields, class objects, loaders and instances give empty or null results. Two instances are
 * equal when name and signature match; the source name takes no part in equality.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaClassObject;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaReferenceType;

public class JavaReferenceTypeImpl extends SapJvmDebugElement implements IJavaReferenceType {

  private final String name;
  private final String sig;
  private final String source;
  
  /**
   * The name and sig arguments must be non-null, because equals and hashCode dereference both;
   * source may be null.
   */
  public JavaReferenceTypeImpl(AbstractSapJvmDebugTarget debugTarget, String name, String sig, String source) {
    super(debugTarget);
    this.name = name;
    this.sig = sig;
    this.source = source;
  }
  
  @Override
  public String getSignature() throws DebugException {
    return sig;
  }

  @Override
  public String getName() throws DebugException {
    return name;
  }

  @Override
  public IJavaFieldVariable getField(String name) throws DebugException {
    return null;
  }

  @Override
  public IJavaClassObject getClassObject() throws DebugException {
    return null;
  }

  @Override
  public String[] getAvailableStrata() throws DebugException {
    return new String[] {"Java"};
  }

  @Override
  public String getDefaultStratum() throws DebugException {
    return "Java";
  }

  @Override
  public String[] getDeclaredFieldNames() throws DebugException {
    return new String[0];
  }

  @Override
  public String[] getAllFieldNames() throws DebugException {
    return new String[0];
  }

  @Override
  public IJavaObject getClassLoaderObject() throws DebugException {
    return null;
  }

  @Override
  public String getGenericSignature() throws DebugException {
    return null;
  }

  @Override
  public String getSourceName() throws DebugException {
    return source;
  }

  @Override
  public String[] getSourceNames(String stratum) throws DebugException {
    // A null source yields an empty array rather than a one-element array holding null.
    if (source == null) {
      return new String[0];
    }
    return new String[] { getSourceName() };
  }

  @Override
  public String[] getSourcePaths(String stratum) throws DebugException {
    // Paths are the same as names here, so a type with source Foo.java reports the path Foo.java
    // with no package directories.
    return getSourceNames(stratum);
  }

  @Override
  public IJavaObject[] getInstances(long limit) throws DebugException {
    return null;
  }

  @Override
  public long getInstanceCount() throws DebugException {
    return 0;
  } 
  
  @Override
  public boolean equals(Object other) {
    if (other instanceof JavaReferenceTypeImpl) {
      JavaReferenceTypeImpl otherTypeInfo = (JavaReferenceTypeImpl) other;
      return name.equals(otherTypeInfo.name) && sig.equals(otherTypeInfo.sig);
    }
    return false;
   }
  
  @Override
  public int hashCode() {
    // XOR of the two hashes keeps hashCode consistent with equals, which compares just these two
    // fields.
    return name.hashCode() ^ sig.hashCode();
  }
}
