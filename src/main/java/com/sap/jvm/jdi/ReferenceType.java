/*
 * Describes a class, interface or array type of the target VM. It gives the type's loader, source
 * names, modifiers, fields, methods, nested types, static values and line locations, as well as
 * raw class-file data such as the version numbers and the constant pool.
 */
package com.sap.jvm.jdi;

import java.util.List;
import java.util.Map;

/**
 * A class, interface or array type of the target VM.
 */
public interface ReferenceType extends Type, Comparable<ReferenceType>
{
    public String name();
    public ClassLoaderReference classLoader();
    public String sourceName() throws AbsentInformationException;
    public List<String> sourcePaths(String stratum) throws AbsentInformationException;
    public boolean isStatic();
    public boolean isAbstract();
    public boolean isFinal();
    public boolean isPrepared();
    /**
     * fields lists only the fields this type declares, while allFields also includes inherited
     * ones; methods and allMethods differ in the same way.
     */
    public List<Field> fields();
    public List<Field> allFields();
    public Field fieldByName(String fieldName);
    public List<Method> methods();
    public List<Method> allMethods();
    public List<ReferenceType> nestedTypes();
    public Value getValue(Field field);
    public Map<Field, Value> getValues(List<? extends Field> list);
    public ClassObjectReference classObject();
    public List<Location> allLineLocations() throws AbsentInformationException;
    public List<Location> allLineLocations(String stratum, String sourceName) throws AbsentInformationException;
    public List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;
    public List<Location> locationsOfLine(String stratum, String sourceName, int lineNumber) throws AbsentInformationException;
    public int majorVersion();
    public int minorVersion();
    /**
     * constantPoolCount gives the number of entries for the bytes from constantPool. Together the
     * two match the arguments of ConstantPoolMappingCreator.createNameMapping.
     */
    public int constantPoolCount();
    public byte[] constantPool();
    public int modifiers();
    public boolean isPrivate();
    public boolean isPackagePrivate();
    public boolean isProtected();
    public boolean isPublic();
}
