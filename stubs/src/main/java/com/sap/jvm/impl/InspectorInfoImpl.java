package com.sap.jvm.impl;

import com.sap.jvm.inspector.InspectorInfo.InspectorInfoDelegate;

import java.io.File;
import java.time.Instant;
import java.util.Optional;

/**
 * Stand-in for the vendor JVM's OS process inspector, which {@code InspectorInfo} loads by name.
 * It answers from the JDK's ProcessHandle where the JDK knows the answer; the vendor file socket
 * servers, the privilege elevator and the monitor boards do not exist on a standard JDK, so those
 * report "not available".
 */
public class InspectorInfoImpl implements InspectorInfoDelegate {

    public String getProfilingServerIdentifier(final int pid) {
        return null; // no profiling server on a standard JDK
    }

    public int getOwnProcessId() {
        return (int) ProcessHandle.current().pid();
    }

    public boolean couldElevate() {
        return false;
    }

    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public int isProcessAlive(final int pid) {
        return ProcessHandle.of(pid).map(p -> p.isAlive() ? 1 : 0).orElse(0);
    }

    /** Nanoseconds from this process's start to the given process's start; -1 if unknown. */
    public long getCreationTimeOfProcess(final int pid) {
        final Optional<Instant> own = ProcessHandle.current().info().startInstant();
        final Optional<Instant> other = ProcessHandle.of(pid).flatMap(p -> p.info().startInstant());
        if (!own.isPresent() || !other.isPresent()) {
            return -1;
        }
        final Instant o = own.get(), p = other.get();
        return (p.getEpochSecond() - o.getEpochSecond()) * 1_000_000_000L + (p.getNano() - o.getNano());
    }

    /** 0 if the socket file does not exist, else -1: the JDK cannot tell a file socket server. */
    public short isFileSocketServerAttachable(final String fileSocket) {
        if (fileSocket == null) {
            return -1;
        }
        return (short) (new File(fileSocket).exists() ? -1 : 0);
    }

    /** The vendor JVM's shared monitor boards do not exist on a standard JDK: nothing to set up. */
    public void initLocalMonitorBoards(final Class monitorBoardClass) {
    }

    /** No monitor boards are visible on a standard JDK. */
    public Object[] getListOfVisibleMonitorBoards() {
        return new Object[0];
    }
}
