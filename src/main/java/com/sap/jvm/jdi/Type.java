/*
 * Base of the type mirrors, each of which reports a signature and a name.
 */
package com.sap.jvm.jdi;

public interface Type extends Mirror
{
    public String signature();
    public String name();
}
