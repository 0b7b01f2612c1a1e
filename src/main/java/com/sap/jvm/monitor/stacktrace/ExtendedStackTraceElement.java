/*
 * Besides method identity and code position, a frame lists its variables by index, with getName
 * and getValue reading the same index, and keeps associated types as a separate indexed list.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * One frame of an extended stack trace: the method, its position and its local variables.
 */
@Deprecated
public interface ExtendedStackTraceElement {
    String getClassName();
    ObjectType getType();
    Value getClassLoader();
    String getMethodName();
    String getMethodSignature();
    String getFileName();
    int getLineNumber();
    int getPcOffset();
    boolean isNative();
    boolean isCompiled();
    boolean isStatic();
    int getNrOfParameters();
    int getNrOfLocals();
    String getName(int index);
    Value getValue(int index);
    int getNrOfAssociatedTypes();
    ObjectType getAssociatedType(int index);
}
