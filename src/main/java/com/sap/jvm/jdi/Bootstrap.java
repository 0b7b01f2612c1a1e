/*
 * Entry point that obtains the VirtualMachineManager through one synchronized static call
 * delegating to VirtualMachineManagerImpl.
 */
package com.sap.jvm.jdi;

import com.sap.jvm.tools.jdi.VirtualMachineManagerImpl;

public class Bootstrap
{
    public static synchronized VirtualMachineManager virtualMachineManager() 
    {
        return VirtualMachineManagerImpl.virtualMachineManager();
    }
}
