/*
 * Entry point to a debugged target VM. It offers class and thread lookup, class redefinition,
 * suspend and resume, events, value mirrors, capability queries, and dispose and exit. It also
 * holds a tracing context and takes a ConstantPoolMappingCreator.
 */
package com.sap.jvm.jdi;

import com.sap.jvm.jdi.event.EventQueue;
import com.sap.jvm.jdi.request.EventRequestManager;
import java.util.List;
import java.util.Map;

/**
 * A target VM being debugged, seen through JDWP (mirrors the JDI interface of the same name).
 */
public interface VirtualMachine extends Mirror
{
    /**
     * A class name can match several loaded types, one per class loader, so the result is a list.
     */
    public List<ReferenceType> classesByName(String className);
    public List<ReferenceType> allClasses();
    /**
     * Each entry of the map pairs a loaded type with its new class-file bytes; canRedefineClasses
     * and canUnrestrictedlyRedefineClasses tell what is allowed.
     */
    public void redefineClasses(Map<? extends ReferenceType, byte[]> map);
    public List<ThreadReference> allThreads();
    public void suspend();
    public void resume();
    public List<ThreadGroupReference> topLevelThreadGroups();
    public EventQueue eventQueue();
    public EventRequestManager eventRequestManager();
    /**
     * The mirrorOf overloads create values in the target VM, which is how arguments for
     * invokeMethod and setValue are built.
     */
    public BooleanValue mirrorOf(boolean value);
    public ByteValue mirrorOf(byte value);
    public CharValue mirrorOf(char value);
    public ShortValue mirrorOf(short value);
    public IntegerValue mirrorOf(int value);
    public LongValue mirrorOf(long value);
    public FloatValue mirrorOf(float value);
    public DoubleValue mirrorOf(double value);
    public StringReference mirrorOf(String value);
    public VoidValue mirrorOfVoid();
    public Process process();
    /**
     * dispose ends the debugging session and leaves the target running, while exit terminates the
     * target with the given code.
     */
    public void dispose();
    public void exit(int exitCode);
    public boolean canWatchFieldModification();
    public boolean canWatchFieldAccess();
    public boolean canGetBytecodes();
    public boolean canGetSyntheticAttribute();
    public boolean canGetOwnedMonitorInfo();
    public boolean canGetCurrentContendedMonitor();
    public boolean canGetMonitorInfo();
    public boolean canUseInstanceFilters();
    public boolean canRedefineClasses();
    public boolean canAddMethod();
    public boolean canUnrestrictedlyRedefineClasses();
    public boolean canPopFrames();
    public boolean canGetSourceDebugExtension();
    public boolean canRequestVMDeathEvent();
    public boolean canGetMethodReturnValues();
    public boolean canGetInstanceInfo();
    public boolean canUseSourceNameFilters();
    public boolean canForceEarlyReturn();
    public boolean canBeModified();
    public boolean canRequestMonitorEvents();
    public boolean canGetMonitorFrameInfo();
    public boolean canGetClassFileVersion();
    public boolean canGetConstantPool();
    public void setDefaultStratum(String stratum);
    public String getDefaultStratum();
    /**
     * Returns one count per type, in the order of the list; canGetInstanceInfo tells whether the
     * target supports this.
     */
    public long[] instanceCounts(List<? extends ReferenceType> list);
    public String description();
    public String version();
    public String name();
    public void setDebugTraceMode(int traceFlags);

    /** @return the tracing context this VM's debugger traces under */
    public Object getTraceContext();
    public void setTraceContext(Object context);
    /** @return whether the target VM offers the vendor JDWP extensions (e.g. return values) */
    public boolean canUseSapExtensions();
    /** Sets the creator of the constant pool name mappings the VM uses for its classes. */
    public void setConstantPoolMappingCreator(ConstantPoolMappingCreator creator);

    /**
     * Maps the names in a class's constant pool, e.g. to show decompiled names.
     */
    public interface ConstantPoolMappingCreator
    {
        /**
         * Receives a constant pool as bytes together with its entry count, and returns a map from
         * names in that pool to the names to use instead.
         */
        public Map<String, String> createNameMapping(byte[] constantPool, int constantPoolEntries);
    }
}
