/*
 * A VirtualMachine that also reports its class path, boot class path and base directory.
 */
package com.sap.jvm.jdi;

public interface PathSearchingVirtualMachine extends VirtualMachine
{
    public java.util.List<String> classPath();
    public java.util.List<String> bootClassPath();
    public String baseDirectory();
}
