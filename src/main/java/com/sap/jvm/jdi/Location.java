/*
 * Names a code position by its method and bytecode index, and maps it to source names, source
 * paths and line numbers, optionally for a named stratum.
 */
package com.sap.jvm.jdi;

/**
 * A code position (method and bytecode index) in the target VM.
 */
public interface Location extends Mirror, Comparable<Location>
{
    public ReferenceType declaringType();
    public Method method();
    public long codeIndex();
    public String sourceName() throws AbsentInformationException;
    public String sourceName(String stratum) throws AbsentInformationException;
    public String sourcePath() throws AbsentInformationException;
    public String sourcePath(String stratum) throws AbsentInformationException;
    public int lineNumber();
    public int lineNumber(String stratum);
}
