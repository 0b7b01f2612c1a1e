package com.sap.jvm.jdi;

/**
 * Gives the connectors and the connected target VMs.
 */
public interface VirtualMachineManager
{

}
