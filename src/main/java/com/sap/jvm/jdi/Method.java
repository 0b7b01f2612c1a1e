/*
 * Describes a method of a target-VM type: its flags, its line tables per source stratum, its
 * bytecodes and lookup by code index. It also gives raw accessors for the method id, the exception
 * table and the variable table.
 */
package com.sap.jvm.jdi;

import java.util.List;

/**
 * A method or constructor of a class or interface of the target VM.
 */
public interface Method extends Mirror, Locatable, Comparable<Method>
{
    public boolean isAbstract();
    public boolean isSynchronized();
    public boolean isNative();
    public boolean isVarArgs();
    public boolean isObsolete();
    public List<Location> allLineLocations() throws AbsentInformationException;
    public List<Location> allLineLocations(String stratum, String sourceName) throws AbsentInformationException;
    /**
     * One source line can map to several code positions, so the result is a list.
     */
    public List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;
    public List<Location> locationsOfLine(String stratum, String sourceName, int lineNumber) throws AbsentInformationException;
    /**
     * Maps a bytecode index back to its Location within this method.
     */
    public Location locationOfCodeIndex(long codeIndex);
    /**
     * VirtualMachine.canGetBytecodes tells whether the target supports reading raw bytecodes.
     */
    public byte[] bytecodes();
    public Location location();
    public String name();
    public String signature();
    public ReferenceType declaringType();
    public boolean isStatic();
    public boolean isFinal();
    public boolean isSynthetic();
    public int modifiers();
    public boolean isPrivate();
    public boolean isPackagePrivate();
    public boolean isProtected();
    public boolean isPublic();
    /** @return the VM's identifier of this method */
    public long getMethodId();
    /** @return the exception table, 4 ints per entry: start, end, handler, catch type cp index */
    public int[] getRawExceptionTable();
    /** @return the local variable table, 5 values per entry: start pc, length, slot, name, type */
    public Object[] getRawVariableTable();
}
