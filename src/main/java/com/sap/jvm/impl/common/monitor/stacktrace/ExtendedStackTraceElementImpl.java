package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.jvm.monitor.stacktrace.ObjectReference;
import com.sap.jvm.monitor.stacktrace.ObjectType;
import com.sap.jvm.monitor.stacktrace.Type;
import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * Implementation of {@link ExtendedStackTraceElement}.
 * 
 */
@Deprecated
public final class ExtendedStackTraceElementImpl implements ExtendedStackTraceElement, Resolvable {

  /**
   * String representation of the class name.
   */
  private final String className;
  
  /**
   * ObjectType of the class. This value is {@link AddressValueImpl} until it is resolved.
   */
  private Object classType;
  
  /**
   * ClassLoader of the class. This value is {@link AddressValueImpl} until it is resolved
   * when it becomes an ObjectReference. Is <code>null</code> if the class loader address is 0.
   */
  private Value classLoader;
  
  /**
   * String representation of the method name.
   */
  private final String methodName;
  
  /**
   * String representation of the method signature (internal notation).
   */
  private final String methodSignature;
  
  /**
   * String representation of the file name. Can be null.
   */
  private final String fileName;
  
  /**
   * Line number or -1 for native methods.
   */
  private final int lineNumber;
  
  /**
   * True iff this is a native method.
   */
  private final boolean isNative;
  
  /**
   * True iff this method is compiled.
   */
  private final boolean isCompiled;
 
  /**
   * See {@linkplain ExtendedStackTraceElement#getPcOffset()} for description.
   */
  private final int pcOffset;

  /**
   * True iff this is a static method.
   */
  private final boolean isStatic;

  /**
   * Number of declared parameters for this method, without the this pointer.
   */
  private final int nrOfDeclaredParameters;
  
  /**
   * Names of parameters and locals.
   */
  private final String[] names;
  
  /**
   * Values of parameters and locals.
   */
  private final Value[] values;

  /**
   * Object to associated data - or {@link Long}, which has to be resolved to
   * Type.
   */
  private Object[] associatedTypes;

  /**
   * Creates a new {@link ExtendedStackTraceElementImpl}.
   * 
   * @param className
   *          String representing the class name
   * @param classBlockAddress
   *          Address of the class block. Cannot be 0
   * @param classLoaderAddress
   *          Address of the class loader. Can be 0
   * @param methodName
   *          String representing the method name
   * @param methodSignature
   *          String representing the method signature (internal notation)
   * @param isNative
   *          if this is a native method
   * @param isCompiled
   *          whether this method is compiled
   * @param lineNumber
   *          line number. Set to -1 for native method.
   * @param fileName
   *          String representing the file name
   * @param pcOffset
   *          the program counter offset
   * @param isStatic
   *          true iff this is a static method.
   * @param nrOfDeclaredParameters
   *          number of declared parameters for this method, without the this pointer
   * @param names
   *          Names of parameters and locals
   * @param values
   *          Values of parameters and locals
   * @param associatedTypes
   *            The types associated with the stack element, array of addresses to be resolved
   */
  public ExtendedStackTraceElementImpl(String className, long classBlockAddress, long classLoaderAddress,
      String methodName, String methodSignature, boolean isNative, boolean isCompiled, int lineNumber, String fileName,
      int pcOffset, boolean isStatic, int nrOfDeclaredParameters, String[] names, Value[] values, long[] associatedTypes) {

    // All arguments are checked before any field is set. A null className throws
    // IllegalArgumentException, while the other nulls throw NullPointerException.
    if (className == null) {
      throw new IllegalArgumentException("className is null"); //$NON-NLS-1$
    }

    if (methodName == null) {
      throw new NullPointerException("methodName is " + methodName); //$NON-NLS-1$
    }

    if (methodSignature == null) {
      throw new NullPointerException("methodSignature is " + methodSignature); //$NON-NLS-1$
    }

    // -1 is the lowest allowed line number; there is no upper bound.
    if (lineNumber < -1) {
      throw new IllegalArgumentException("lineNumber is " + lineNumber); //$NON-NLS-1$
    }

    // pcOffset also allows -1 as its lowest value.
    if (pcOffset < -1) {
      throw new IllegalArgumentException("pcOffset is " + pcOffset); //$NON-NLS-1$
    }

    // Declared parameters must be within 0–255. With the implicit this of an instance method,
    // getNrOfParameters can reach 256.
    if ((nrOfDeclaredParameters < 0) || (nrOfDeclaredParameters > 255)) {
      throw new IllegalArgumentException("nrOfDeclaredParameters is " + nrOfDeclaredParameters); //$NON-NLS-1$
    }
    
    if (names == null) {
      throw new NullPointerException("names is null"); //$NON-NLS-1$
    }
    
    if (values == null) {
      throw new NullPointerException("values is null"); //$NON-NLS-1$
    }

    // names[i] and values[i] describe the same local, so getName and getValue share indices.
    if (names.length != values.length) {
      throw new IllegalArgumentException("names and values are not of the same size"); //$NON-NLS-1$
    }

    if (associatedTypes == null) {
      throw new NullPointerException("associatedTypes is null"); //$NON-NLS-1$
    }
    
    this.className = className;
    // ObjectType
    if (classBlockAddress == 0l) {
      throw new IllegalArgumentException("ClassBlockAddress cannot be 0"); //$NON-NLS-1$
    }
    // The class type is held as an address until resolve swaps in an ObjectType. getType casts
    // this field to ObjectType.
    this.classType = new AddressValueImpl(classBlockAddress);
    // ClassLoader
    if (classLoaderAddress == 0l) {
      // Address 0 means no class loader. getClassLoader then returns null and resolve skips it.
      this.classLoader = null;
    }
    else {
      // Until resolve finds an ObjectReference for this address, getClassLoader returns this
      // address value.
      this.classLoader = new AddressValueImpl(classLoaderAddress);
    }
    this.methodName = methodName;
    this.methodSignature = methodSignature;
    this.isNative = isNative;
    this.isCompiled = isCompiled;
    this.lineNumber = lineNumber;
    this.fileName = fileName;
    this.pcOffset = pcOffset;
    this.isStatic = isStatic;
    this.nrOfDeclaredParameters = nrOfDeclaredParameters;
    
    // Shallow copies: later changes to the caller's arrays do not show here, and resolve rewrites
    // entries of these copies only.
    this.names = names.clone();
    this.values = values.clone();
    // Each address is boxed as a Long so resolve can use it directly as a map key and replace the
    // entry in place. getAssociatedType casts entries to ObjectType, so an entry still holding its
    // Long throws ClassCastException.
    this.associatedTypes = new Object[associatedTypes.length];
    for (int i = 0; i < associatedTypes.length; i++) {
      // Zero addresses are not rejected here, unlike the class block address.
      this.associatedTypes[i] = new Long(associatedTypes[i]);
    }
  }

  /**
   * Returns the class name of the class for which the stack frame represents a method.
   * 
   * @return The class name as a string
   */
  public String getClassName() {
    return className;
  }

  /**
   * Gets the {@link ObjectType} of the class of this {@link ExtendedStackTraceElementImpl}.
   * 
   * @return the {@link ObjectType} of the class of this {@link ExtendedStackTraceElementImpl}
   * 
   * @see ExtendedStackTraceElement#getType()
   */
  public ObjectType getType() {
    return (ObjectType) classType;
  }

  /**
   * Returns the class loader of the class, or <code>null</code> if there is none.
   * 
   * @return the {@link ObjectReference} classLoader if exists
   */
  public Value getClassLoader() {
    return classLoader;
  }

  /**
   * Returns the name of the method the stack frame represents.
   * 
   * @return The method name as a string
   */
  public String getMethodName() {
    return methodName;
  }

  /**
   * Returns the signature of the method the stack frame represents.
   * 
   * @return The method signature as a string
   */
  public String getMethodSignature() {
    return methodSignature;
  }

  /**
   * Returns the name of the source file of the method. Can be null.
   * 
   * @return The file name as a string
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Returns the line number of the current-frame method, or -1 for native methods.
   * 
   * @return The line number as an int
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Returns the program counter offset of the current-frame method.
   * 
   * @return The pcOffset as an int
   */
  public int getPcOffset() {
    return pcOffset;
  }

  /**
   * Returns whether the method is native.
   * 
   * @return True if the method is native, otherwise false
   */
  public boolean isNative() {
    return isNative;
  }

  /**
   * Returns true iff the method is a compiled.
   * 
   * @return True iff the method is a compiled, otherwise false
   */
  public boolean isCompiled() {
    return isCompiled;
  }

  /**
   * Returns whether the method is static.
   * 
   * @return True if the method is static, otherwise false
   */
  public boolean isStatic() {
    return isStatic;
  }

  /**
   * Returns the number of parameters of this method, including the this pointer
   * for non-static methods.
   * 
   * @return the number of parameters in this {@link ExtendedStackTraceElementImpl}
   *
   * @see ExtendedStackTraceElement#getNrOfParameters()
   */
  public int getNrOfParameters() {
    // Adds the implicit this for instance methods. Example: 2 declared parameters give 3 for an
    // instance method and 2 for a static one.
    return nrOfDeclaredParameters + (isStatic ? 0 : 1); 
  }

  /**
   * Returns the number of local variables, including parameters, in this
   * {@link ExtendedStackTraceElementImpl}.
   * 
   * @return the number of local variables, including parameters, in this {@link ExtendedStackTraceElementImpl}
   */
  public int getNrOfLocals() {
    return names.length;
  }

  /**
   * Returns the name of the local variable at position <code>index</code> in this
   * frame.
   * 
   * @param index
   *          the index of the local variable to get the name from
   * @return the {@link String} name of the local variable at the specified index
   * @throws IndexOutOfBoundsException
   *           if the index is out of range
   */
  public String getName(int index) {
    // A bad index throws ArrayIndexOutOfBoundsException, which is an IndexOutOfBoundsException.
    return names[index];
  }

  /**
   * Returns the value of the local variable at position <code>index</code> in this
   * frame.
   * 
   * @param index
   *          the index of the local variable to get the value from
   * @return the {@link Value} of the local variable at the specified index
   * @throws IndexOutOfBoundsException
   *           if the index is out of range
   */
  public Value getValue(int index) {
    return values[index];
  }

  /**
   * Returns the number of types associated with this stack element.
   * Returns 0, if no such types exist.
   * 
   * @return the number of associated types
   */
  public int getNrOfAssociatedTypes() {
    return associatedTypes.length;
  }

  /**
   * Returns the associated {@link ObjectType} at the given index.
   * 
   * @param index
   *          the index of the associated type
   * @return the associated {@link ObjectType}
   */
  public ObjectType getAssociatedType(int index) {
    return (ObjectType) associatedTypes[index];
  }

  /**
   * Resolves references of this {@link ExtendedStackTraceElementImpl}. The method
   * implements the {@link Resolvable} interface method. The resolver map contains
   * the resolvable {@link ObjectType} or class loader {@link ObjectReference}
   * objects.
   * 
   * @param resolverMap
   *          map used to replace the reference (key is a {@link Long}) with a
   *          real reference (value in the map)
   * @see Resolvable
   */
  public void resolve(Map resolverMap) {

    // ObjectType
    if (classType instanceof AddressValueImpl) {
      // Map keys are Long addresses. Long.equals compares values, so a new box finds the stored
      // key.
      Long key = new Long(((AddressValueImpl) classType).getAddress());
      Object resolved = resolverMap.get(key);

      // Replaced only when the map holds an ObjectType for the address. A missing key gives null,
      // fails instanceof and leaves the address in place, so resolve can run again with another
      // map.
      if (resolved instanceof ObjectType) {
        this.classType = resolved;
      }
    }
    // ClassLoader
    if (classLoader instanceof AddressValueImpl) {
      Long key = new Long(((AddressValueImpl) classLoader).getAddress());
      Object resolved = resolverMap.get(key);

      // Same rule for the loader: only an ObjectReference replaces the address.
      if (resolved instanceof ObjectReference) {
        this.classLoader = (ObjectReference) resolved;
      }
    }
    
    // Locals go through the same helper as array contents.
    ResolveHelper.resolve(resolverMap, values);
    
    // Resolve associated Types
    final int nrOfAssociatedTypes = associatedTypes.length;
    
    for (int i = 0; i < nrOfAssociatedTypes; i++) {
      // Entries resolved earlier are no longer Longs, so a repeated resolve skips them.
      if (associatedTypes[i] instanceof Long) {
        // The boxed address itself is the lookup key.
        Object resolved = resolverMap.get(associatedTypes[i]);

        if (resolved instanceof ObjectType) {
          this.associatedTypes[i] = resolved;
        }
      }
    }    
  }
}
