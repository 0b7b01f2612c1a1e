package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.VmTrace;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.monitor.vm.VmTraceMessageClass;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * This class is the implementation for {@link com.sap.jvm.monitor.vm.VmTrace}.
 * 
 */
public class VmTraceImpl extends WithExtensionsNativeLib implements VmTrace.VmTraceInterface {

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#getTraceFlags()
     */
    public VmTraceFlagsSet getTraceFlags() {
        try {
            // An InvalidVmException is traced, and the method falls through to return null.
            return CurrentVmImpl.get().getTraceFlags();
        } catch (InvalidVmException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling getTraceFlags().");
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#getTraceFlag(com.sap.jvm.monitor.vm.VmTraceFlag)
     */
    public boolean getTraceFlag(VmTraceFlag flag) {
        // Reads the whole flag set on every call, to test one flag.
        return getTraceFlags().isSet(flag);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#setTraceFlags(com.sap.jvm.monitor.vm.VmTraceFlagsSet)
     */
    public void setTraceFlags(VmTraceFlagsSet flags) {
        try {
            CurrentVmImpl.get().setTraceFlags(flags);
        } catch (InvalidVmException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling setTraceFlags().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#setTraceFlag(com.sap.jvm.monitor.vm.VmTraceFlag)
     */
    public void setTraceFlag(VmTraceFlag flag) {
        try {
            // Passes a one-element array together with an explicit length of 1, so only this
            // flag's number is sent to the native side.
            CurrentVmImpl.get().setTraceFlagsRaw(new int[] { flag.getNumber() }, 1);
        } catch (InvalidVmException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling setTraceFlagsRaw().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#clearTraceFlag(com.sap.jvm.monitor.vm.VmTraceFlag)
     */
    public void clearTraceFlag(VmTraceFlag flag) {
        // Goes through clearTraceFlagRaw, which performs the EXECUTE permission check.
        clearTraceFlagRaw(flag.getNumber());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#setTraceFile(java.lang.String)
     */
    public void setTraceFile(String filename) throws IOException {
        setTraceFile(filename, 1, 0);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#setTraceFile(java.lang.String, int, int)
     */
    public void setTraceFile(String filename, int fileCount, int fileMaxSize) throws IOException {
        //first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // A false native result is reported as an IOException that names the file.
        if (!setTraceFile0(filename)) {
            throw new IOException("Open trace file "+filename+" failed.");
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#printStackDump(java.lang.String)
     */
    public void printStackDump(String info) {
        try {
            CurrentVmImpl.get().printStackDump(info);
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "IOException calling printStackDump().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#printStackTrace(java.lang.Thread, java.lang.String)
     */
    public void printStackTrace(Thread thread, String info) {
        //first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The permission is checked before the null test. A null thread, such as an unknown id
        // from the overload below, produces no output and no exception.
        if (thread != null) {
            printStackTrace0(thread, info);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#printStackTrace(long, java.lang.String)
     */
    public void printStackTrace(long threadId, String info) {
        printStackTrace(VmFactoryImpl.get().getThread(threadId), info);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#getStackTrace(java.lang.Thread)
     */
    public String getStackTrace(Thread thread) {
        //first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // A null thread gives null instead of calling native code.
        return (thread == null)? null : getStackTrace0(thread);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#getStackTrace(long)
     */
    public String getStackTrace(long threadId) {
        return getStackTrace(VmFactoryImpl.get().getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#printStackDumpAndHeapDump(java.lang.String, java.lang.String)
     */
    public void printStackDumpAndHeapDump(String stackInfo, String heapInfo) {
        // The stack dump runs first. If it throws IOException, the heap dump is skipped and only
        // the exception is traced.
        CurrentVmImpl me = CurrentVmImpl.get();
        try {
            me.printStackDump(stackInfo);
            me.dumpHeap(heapInfo);
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "IOException dumping stack/heap.");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpHeap(java.lang.String, boolean, java.lang.String)
     */
    public void dumpHeap(String filename, boolean doFullGc, String info) {
        //first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        try {
            // doFullGc selects the "-live" argument, and false selects "-all". The file name and
            // info text are passed to the dump operation unchanged.
            CurrentVmImpl.get().performOperationVoid(
                    MonitorOperation.DUMP_HEAP, filename, (doFullGc ? "-live" : "-all"), info);
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "IOException calling dumpHeap().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpHeapIncludingAllocationStatistic(java.lang.String, boolean, java.lang.String)
     */
    public void dumpHeapIncludingAllocationStatistic(String filename, boolean doFullGc, String info) {
        //written information is same
        dumpHeap(filename, doFullGc, info);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#getHeapDumpInformation(java.lang.String)
     */
    public String getHeapDumpInformation(String filename) {
        // first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        try {
            // Any IOException while reading the dump file, for example a missing or unreadable
            // file, gives null.
            return new HeapDumpInfo(filename).getInformation();
        } catch (IOException ex) {
            //if there is an exception return null;
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#forceGc()
     */
    public void forceGc() {
        CurrentVmImpl.get().forceGc();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#forceMaxGc()
     */
    public void forceMaxGc() {
        CurrentVmImpl.get().forceMaxGc();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpGcHistory()
     */
    public void dumpGcHistory() {
        try {
            CurrentVmImpl.get().dumpGcHistory();
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling dumpGcHistory().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpClassStatistic()
     */
    public void dumpClassStatistic() {
        try {
            CurrentVmImpl.get().dumpClassStatistic();
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling dumpClassStatistic().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpDetailedClassStatistic()
     */
    public void dumpDetailedClassStatistic() {
        try {
            CurrentVmImpl.get().dumpDetailedClassStatistic();
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling dumpDetailedClassStatistic().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#dumpDllInformation()
     */
    public void dumpDllInformation() {
        try {
            CurrentVmImpl.get().dumpDllInformation();
        } catch (IOException e) {
            Trace.get(VmTraceImpl.class).error(e, "InvalidVmException calling dumpDllInformation().");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmTrace.VmTraceInterface#trace(com.sap.jvm.monitor.vm.VmTraceMessageClass, com.sap.jvm.monitor.vm.VmTraceFlag, java.lang.String)
     */
    public void trace(VmTraceMessageClass cls, VmTraceFlag flag, String text) {
        //first check whether the current user has write permission
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        // WRITE permission is required even when the flag is off and nothing gets written. Each
        // call reads the full flag set once.
        if(getTraceFlag(flag)) {
            //write the trace entry only if the flag is set
            trace0(cls.getValue(), flag.getNumber(), text);
        }
    }

//----------------------------------------------------------
// "protected" static methods
//----------------------------------------------------------

    /**
     * Perform a clearTraceFlag.
     * @param flag the flag to clear.
     */
    public static void clearTraceFlagRaw(int flag) {
        //first check whether the current user has enough permissions
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Public and static, so it can be used without the singleton. It wraps the single flag in
        // a one-element array with length 1.
        clearTraceFlags0(new int [] { flag }, 1);
    }

//----------------------------------------------------------
// singleton code
//----------------------------------------------------------
    private static VmTraceImpl theInstance = new VmTraceImpl();

    /**
     * Returns the shared instance, which is created when the class is initialized.
     */
    public static VmTraceImpl get() {
        return theInstance;
    }

    private VmTraceImpl() {
    }
    
//----------------------------------------------------------
// native methods
//----------------------------------------------------------
    /**
     * Print stack trace of target thread to the trace file with a given
     * message.
     * 
     * @param thread the thread 
     * @param info the information
     */
    private static native void printStackTrace0(Thread thread, String info);

    /**
     * Get the stack trace of the target thread as a string. 
     * 
     * @param thread the thread 
     * @return  a stack trace of the given thread.
     */
    private static native String getStackTrace0(Thread thread);

    /**
     * Write a trace entry with the given class, flag, and message.
     * 
     * @param classToPrint the class to use for printing
     * @param flagNumber the number of the trace flag
     * @param text the text to write into the trace file
     */
    private static native void trace0(int classToPrint, int flagNumber,
            String text);

    /**
     * Clear the active trace flags.
     * 
     * @param flags
     *            the flags to be cleared.
     * @param length
     *            the number of entries of the array.
     * @return true if the operation was successful
     */
    private static native boolean clearTraceFlags0(int[] flags, int length);
    
    /**
     * Set the trace file
     * @param filename the name of the new trace file
     * @return true if the operation was successful
     */
    private static native boolean setTraceFile0(String filename);

}
