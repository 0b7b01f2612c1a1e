/*
 * Wraps a SocketAdapter to a debugging backend in the VirtualMachine type, so a
 * ListeningConnector's accept can return it. getBackendConnection is the only method with
 * behaviour, and every JDI method throws UnsupportedOperationException. Code that needs the
 * connection must unwrap it before treating the object as a live VM.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.util.misc.SocketAdapter;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VoidValue;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.request.EventRequestManager;

import java.util.List;
import java.util.Map;

/**
 * Placeholder {@link VirtualMachine} that only carries a connection to a debugging backend.
 * It is returned by {@link DebuggingListeningConnector#accept(Map)}; all JDI operations are unsupported.
 */
public final class DummyVirtualMachine implements VirtualMachine {
	/**
	 * Set once in the constructor and never replaced, so each call to getBackendConnection returns
	 * the same adapter.
	 */
	private final SocketAdapter backend;

	public DummyVirtualMachine(SocketAdapter backend) {
		this.backend = backend;
	}

	/** @return A socket connection to the debugging backend */
	public SocketAdapter getBackendConnection() {
		// Returns the stored adapter itself; nothing in this class closes it.
		return backend;
	}

	/**
	 * Throws rather than returning this, so a JDI client that asks a mirror for its owning VM
	 * fails immediately.
	 */
	@Override
	public VirtualMachine virtualMachine() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ReferenceType> allClasses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ThreadReference> allThreads() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Capability queries throw instead of answering false, so a client probing features gets no
	 * answer and must not reach these methods.
	 */
	@Override
	public boolean canAddMethod() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canBeModified() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetBytecodes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetCurrentContendedMonitor() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetMonitorInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetOwnedMonitorInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetSourceDebugExtension() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetSyntheticAttribute() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canPopFrames() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canRedefineClasses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canRequestVMDeathEvent() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canUnrestrictedlyRedefineClasses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canUseInstanceFilters() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canWatchFieldAccess() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canWatchFieldModification() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Lookups such as classesByName have no class data to search and throw for any name, null
	 * included.
	 */
	@Override
	public List<ReferenceType> classesByName(String className) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String description() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dispose() {
		// dispose throws rather than closing anything, so shutting down the backend link has to go
		// through getBackendConnection.
		throw new UnsupportedOperationException();
	}

	@Override
	public EventQueue eventQueue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public EventRequestManager eventRequestManager() {
		throw new UnsupportedOperationException();
	}

	/**
	 * exit throws for every exit code. No process is tied to this object, and process() below
	 * throws too.
	 */
	@Override
	public void exit(int exitCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDefaultStratum() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The mirrorOf overloads cover each primitive type and String, and none of them creates a
	 * value.
	 */
	@Override
	public BooleanValue mirrorOf(boolean value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ByteValue mirrorOf(byte value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CharValue mirrorOf(char value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DoubleValue mirrorOf(double value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FloatValue mirrorOf(float value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IntegerValue mirrorOf(int value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public LongValue mirrorOf(long value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringReference mirrorOf(String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ShortValue mirrorOf(short value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String name() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Process process() {
		throw new UnsupportedOperationException();
	}

	/**
	 * redefineClasses throws before looking at the map, so an empty or null map fails the same
	 * way.
	 */
	@Override
	public void redefineClasses(Map<? extends ReferenceType, byte[]> classToBytes) {
		throw new UnsupportedOperationException();
	}

	/**
	 * resume and suspend have no threads to control, and both throw.
	 */
	@Override
	public void resume() {
		throw new UnsupportedOperationException();
	}

	/**
	 * setDebugTraceMode throws for any combination of flags.
	 */
	@Override
	public void setDebugTraceMode(int traceFlags) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDefaultStratum(String stratum) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void suspend() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ThreadGroupReference> topLevelThreadGroups() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String version() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The instance and class-file capability queries below throw like the earlier ones.
	 */
	@Override
	public boolean canGetInstanceInfo() {
		throw new UnsupportedOperationException();
	}

	/**
	 * instanceCounts throws for any list, an empty one included.
	 */
	@Override
	public long[] instanceCounts(List<? extends ReferenceType> refTypes) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetClassFileVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetConstantPool() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canUseSourceNameFilters() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetMethodReturnValues() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canForceEarlyReturn() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canRequestMonitorEvents() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canGetMonitorFrameInfo() {
		throw new UnsupportedOperationException();
	}

	/**
	 * mirrorOfVoid throws as well, so no JDI member of this class works.
	 */
	@Override
	public VoidValue mirrorOfVoid() {
		throw new UnsupportedOperationException();
	}
}
