/*
 * Base interface of the mirrors here; each one reports the VirtualMachine it belongs to.
 */
package com.sap.jvm.jdi;

public interface Mirror
{
    public VirtualMachine virtualMachine();
    public String toString();
}
