package com.sap.jvm.monitor;

import java.io.Serializable;

/**
 * An instance represents an activation of a method on the Java call stack.
 */
public final class ExtendedStackTraceElement implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8166343914190621357L;

    /** Fully-qualified name of the call stack frame's class. */
    private String            className;

    /**
     * Name of the called method.
     * 
     */
    private String            methodName;

    /**
     * JVM-specific signature of the method descriptor. (For more information
     * about method descriptors, please take a look at the Java Virtual Machine
     * Specification.)
     */
    private String            methodSignature;

    /**
     * Name of the source code file. Could be <code>"unknown"</code>.
     */
    private String            fileName;

    /**
     * Line number of the pc (program counter) in the source code file. This
     * value can never be <code>0</code>. If it is <code>-1</code> the line
     * number is unknown.
     */
    private int               lineNumber;

    /** The offset of the pc (program counter) within its method. */
    private int               pcOffset;

    /**
     * <code>true</code> value indicates that the call stack frame represents
     * a Java method invocation from within native code.
     */
    private boolean           isNative;

    /**
     * <code>true</code> value indicates that the call stack frame represents
     * the execution of compiled Java code.
     */
    private boolean           isCompiled;

    /**
     * Constructs a new <code>ExtendedStackTraceElement</code> instance.
     * 
     * @param className fully-qualified name of the call stack frame's class
     * @param methodName method name
     * @param methodSignature method signature
     * @param fileName source code file name (or "unknown" if not available)
     * @param lineNumber line number of the pc (program counter)
     * @param pcOffset pc (program counter) offset
     * @param isNative <code>true</code> if this call stack frame is a Java
     *        method invocation in native code, <code>false</code> otherwise.
     * @param isCompiled <code>true</code> if this call stack frame executes
     *        compiled code, <code>false</code> otherwise.
     */
    public ExtendedStackTraceElement(String className, String methodName, String methodSignature,
            String fileName, int lineNumber, int pcOffset, boolean isNative, boolean isCompiled) {

        // These checks let equals, hashCode and toString call methods on the string fields without
        // null checks.
        if (className == null) {
            throw new NullPointerException("The parameter \"className\" is null");
        }
        if (methodName == null) {
            throw new NullPointerException("The parameter \"methodName\" is null");
        }
        if (methodSignature == null) {
            throw new NullPointerException("The parameter \"methodSignature\" is null");
        }
        if (fileName == null) {
            throw new NullPointerException("The parameter \"fileName\" is null");
        }
        // Only the constructor assigns the fields, so an instance never changes after
        // construction.
        this.className = className;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.pcOffset = pcOffset;
        this.isNative = isNative;
        this.isCompiled = isCompiled;
    }

    /**
     * Returns the fully-qualified name of the call stack frame's class.
     * 
     * @return Returns the class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return Name of the called method.
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * Returns the JVM-specific signature of the method descriptor. (For more
     * information about method descriptors, please take a look at the Java
     * Virtual Machine Specification).
     * 
     * @return Returns the method signature.
     */
    public String getMethodSignature() {
        return methodSignature;
    }

    /**
     * Returns the name of the source code file. Could be
     * <code>"unknown"</code>.
     * 
     * @return Returns the file name.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the line number of the pc (program counter) in the source code
     * file. This value can never be <code>0</code>. If it is <code>-1</code>
     * the line number is unknown.
     * 
     * @return Returns the line number.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Returns the pc (program counter) offset within its method.
     * 
     * @return Returns the pc offset.
     */
    public int getPcOffset() {
        return pcOffset;
    }

    /**
     * Returns <code>true</code> only if this call stack frame is a Java method
     * invocation from within native code.
     * 
     * @return Returns <code>true</code> if the native method is called.
     */
    public boolean isNative() {
        return isNative;
    }

    /**
     * Returns <code>true</code> only if this call stack frame executes
     * Java code compiled to native code.
     * 
     * @return Returns <code>true</code> if compiled method is called.
     */
    public boolean isCompiled() {
        return isCompiled;
    }

    /**
     * Returns <code>true</code> if and only if the specified object is also
     * an instance of <code>ExtendedStackTraceElement</code> and all fields of the specified
     * object are equal to the corresponding fields of this instance.
     * 
     * @param obj The object that is to be tested for equality.
     * @return <code>true</code> if the specified object is equal to this one.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. Because the class is final,
        // no subclass can make the comparison asymmetric.
        if (!(obj instanceof ExtendedStackTraceElement)) {
            return false;
        }
        ExtendedStackTraceElement tmpStackFrame = (ExtendedStackTraceElement)obj;
        // All eight fields must match. Instances at the same line that differ only in pcOffset or
        // isCompiled are not equal.
        if (getClassName().equals(tmpStackFrame.getClassName())
            && getFileName().equals(tmpStackFrame.getFileName())
            && getMethodName().equals(tmpStackFrame.getMethodName())
            && getMethodSignature().equals(tmpStackFrame.getMethodSignature())
            && getPcOffset() == tmpStackFrame.getPcOffset()
            && getLineNumber() == tmpStackFrame.getLineNumber()
            && isCompiled() == tmpStackFrame.isCompiled()
            && isNative() == tmpStackFrame.isNative()) {
            return true;
        }

        return false;
    }

    /**
     * Returns a hash code built from the class name, the line number and the
     * method name of this instance.
     * 
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Java binds ^ tighter than |, so this computes (className.hashCode() ^ lineNumber) |
        // methodName.hashCode(). Every field used here is also compared in equals, so equal
        // instances always get equal hash codes. Instances in the same method at different pc
        // offsets on one line get the same hash code.
        return getClassName().hashCode() ^ getLineNumber() | getMethodName().hashCode();
    }

    @Override
    public String toString() {
        // Numbers and booleans are quoted like the strings, for example lineNumber="42",
        // pcOffset="7", isNative="false".
        StringBuffer buffer = new StringBuffer();
        buffer.append("ExtendedStackTraceElement [className=\"");
        buffer.append(className);
        buffer.append("\", methodName=\"");
        buffer.append(methodName);
        buffer.append("\", methodSignature=\"");
        buffer.append(methodSignature);
        buffer.append("\", fileName=\"");
        buffer.append(fileName);
        buffer.append("\", lineNumber=\"");
        buffer.append(lineNumber);
        buffer.append("\", pcOffset=\"");
        buffer.append(pcOffset);
        buffer.append("\", isNative=\"");
        buffer.append(isNative);
        buffer.append("\", isCompiled=\"");
        buffer.append(isCompiled);
        buffer.append("\"]");
        return buffer.toString();
    }
}
