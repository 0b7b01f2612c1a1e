/*
 * Mirrors a string object in the target VM and gives its text, length and substrings.
 */
package com.sap.jvm.jdi;

public interface StringReference extends ObjectReference
{
    public String value();
    public int getLength();
    public String substring(int begin, int end);
}
