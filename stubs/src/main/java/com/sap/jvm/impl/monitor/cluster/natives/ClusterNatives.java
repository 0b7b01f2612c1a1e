package com.sap.jvm.impl.monitor.cluster.natives;

import java.io.IOException;

/**
 * Stand-in for the vendor JVM's native cluster access (the shared memory of the VMs of a process
 * or instance cluster). A standard JDK has no such cluster: every query reports "not available"
 * (null, -1 or false, as the callers test for); the console is read through System.in.
 */
public final class ClusterNatives {

    private ClusterNatives() {
    }

    public static byte[] getClusterInfo() {
        return null;
    }

    public static int getUniqueId(int clusterTypeId, int id, int vmIndex) {
        return -1;
    }

    public static int getMaxVms(int instanceId) {
        return -1;
    }

    public static boolean isValidVm(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static void cleanIpc(int clusterTypeId, int instanceId) {
        // no shared resources on a standard JDK
    }

    public static byte[] getVmSnapshot(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmMemoryInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmTimeInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmStateInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmStartInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmDebugInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static byte[] getVmProfilingInfo(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static int[] getVmTraceFlags(int clusterTypeId, int id, int vmIndex) {
        return null;
    }

    public static boolean setVmTraceFlags(int clusterTypeId, int id, int vmIndex, int[] flags, int count) {
        return false;
    }

    public static boolean setDefaultDebugPortRange(int clusterTypeId, int id, int vmIndex, int fromPort, int toPort) {
        return false;
    }

    public static boolean exit(int clusterTypeId, int id, int vmIndex, int exitCode) {
        return false;
    }

    public static boolean printStackDump(int clusterTypeId, int id, int vmIndex, String info) {
        return false;
    }

    public static boolean dumpHeap(int clusterTypeId, int id, int vmIndex, String info) {
        return false;
    }

    public static boolean forceGC(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean forceMaxGC(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpGCHistory(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpClassStatistic(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpDetailedClassStatistic(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpDllInfo(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpCodeBlobs(int clusterTypeId, int id, int vmIndex, String filter, boolean verbose) {
        return false;
    }

    public static boolean dumpHsErrInfo(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpSymbolInfo(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean dumpSafepointState(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean startDebug(int clusterTypeId, int id, int vmIndex, int suspendPolicy) {
        return false;
    }

    public static boolean startLocalDebug(int clusterTypeId, int id, int vmIndex, int suspendPolicy) {
        return false;
    }

    public static boolean stopDebug(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean startAttachServer(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean attachServerIsStarted(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean changeCommandLineFlags(int clusterTypeId, int id, int vmIndex, String flags) {
        return false;
    }

    public static boolean crashVM(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean setCoreSizeToMax(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    public static boolean stopCommandLineProfiling(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    /** The console stays in the mode the terminal has; no raw mode without the native side. */
    public static void setConsoleMode() {
    }

    public static void setConsoleMode0() {
        setConsoleMode();
    }

    public static void restoreConsoleMode() {
    }

    public static void restoreConsoleMode0() {
        restoreConsoleMode();
    }

    /** @return the next byte of the console input, or -1 at its end */
    public static int readByteFromConsole() {
        try {
            return System.in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public static int readByteFromConsole0() {
        return readByteFromConsole();
    }
}
