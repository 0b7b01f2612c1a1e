/*
 * Holds per-view upper bounds for measured quantities such as bytes, objects, invocations, file
 * and socket counts, times, roundtrips and memory, plus an optional set of methods to trace, all
 * tied to one profiling session. Callers fill the bounds through the setters, and code that
 * renders entries reads them back, since EntryRenderer methods take this context. The class itself
 * never computes or checks a value, so keeping them consistent is up to the callers. A bound the
 * constructor leaves at -1 counts as not yet set.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodObject;

import java.util.HashSet;

/**
 * The entry context allows providers to associate additional
 * information with entries which is not available at the entry
 * itself. 
 */
public final class EntryContext implements SessionAssociated {
	/**
	 * The constructor starts these bounds at -1. The setters accept any long, negative values
	 * included, without validation.
	 */
	private long maxBytes, maxObjects, maxInvocations, maxOpenedFiles, maxClosedFiles; 
	private long maxOpenedSockets, maxClosedSockets, maxFd, maxBytesPerSecond;
	private long maxCpuTime, maxElapsedTime;
	private long maxMonitorBlockedTime, maxMonitorBlockedEvents, maxReadWriteRoundtrips, maxWriteReadRoundtrips, maxRoundtrips;
	private long maxMemoryUsage;
	/**
	 * Stays null until setTracedMethods is called. isTraceMethod treats null the same as an empty
	 * set.
	 */
	private HashSet<MethodObject> tracedMethods;
	/**
	 * Fixed at construction and returned unchanged by getSession for the SessionAssociated
	 * contract.
	 */
	private final ProfilingSession session;
	
	/**
     * Creates an entry context for the given session with all maximum values unset (-1).
     * 
	 * @param session the associated profiling session
	 */
	public EntryContext(ProfilingSession session) {
		this.session = session;
		maxBytes = -1;
		maxObjects = -1;
		maxInvocations = -1;
		maxOpenedFiles = -1;
		maxClosedFiles = -1;
		maxOpenedSockets = -1;
		maxClosedSockets = -1;
		maxFd = -1;
		maxBytesPerSecond = -1;
		maxCpuTime = -1;
		maxElapsedTime = -1;
		maxMonitorBlockedTime = -1;
		maxMonitorBlockedEvents = -1;
		maxReadWriteRoundtrips = -1;
		maxWriteReadRoundtrips = -1;
		maxRoundtrips = -1;
	}
	
	public long getMaxBytes() {
		return this.maxBytes;
	}

	public void setMaxBytes(long maxBytes) {
		this.maxBytes = maxBytes;
	}

	public long getMaxObjects() {
		return maxObjects;
	}

	public void setMaxObjects(long maxObjects) {
		this.maxObjects = maxObjects;
	}

	public long getMaxInvocations() {
		return maxInvocations;
	}

	public void setMaxInvocations(long maxInvocations) {
		this.maxInvocations = maxInvocations;
	}

	public long getMaxOpenedFiles() {
		return maxOpenedFiles;
	}

	public void setMaxOpenedFiles(long maxOpenedFiles) {
		this.maxOpenedFiles = maxOpenedFiles;
	}

	public long getMaxClosedFiles() {
		return maxClosedFiles;
	}

	public void setMaxClosedFiles(long maxClosedFiles) {
		this.maxClosedFiles = maxClosedFiles;
	}

	public long getMaxOpenedSockets() {
		return maxOpenedSockets;
	}

	public void setMaxOpenedSockets(long maxOpenedSockets) {
		this.maxOpenedSockets = maxOpenedSockets;
	}

	public long getMaxClosedSockets() {
		return maxClosedSockets;
	}

	public void setMaxClosedSockets(long maxClosedSockets) {
		this.maxClosedSockets = maxClosedSockets;
	}

	public long getMaxFd() {
		return maxFd;
	}

	public void setMaxFd(long maxFd) {
		this.maxFd = maxFd;
	}

	public long getMaxBytesPerSecond() {
		return maxBytesPerSecond;
	}

	public void setMaxBytesPerSecond(long maxBytesPerSecond) {
		this.maxBytesPerSecond = maxBytesPerSecond;
	}

	public long getMaxCpuTime() {
		return maxCpuTime;
	}

	public void setMaxCpuTime(long maxCpuTime) {
		this.maxCpuTime = maxCpuTime;
	}

	public long getMaxElapsedTime() {
		return maxElapsedTime;
	}

	public void setMaxElapsedTime(long maxElapsedTime) {
		this.maxElapsedTime = maxElapsedTime;
	}

	/**
	 * Reads the maxMonitorBlockedTime field. The accessor name drops the Monitor part, so search
	 * by the field name when tracing its uses.
	 */
	public long getMaxBlockedTime() {
		return this.maxMonitorBlockedTime;
	}
	
	/**
	 * Writes maxMonitorBlockedTime, the same field that getMaxBlockedTime returns.
	 */
	public void setMaxBlockedTime(long maxMonitorBlockedTime) {
		this.maxMonitorBlockedTime = maxMonitorBlockedTime;
	}

	/**
	 * Returns false when no set has been installed. Otherwise membership is a HashSet lookup, so
	 * the result depends on MethodObject's equals and hashCode matching for the same method.
	 */
	public boolean isTraceMethod(MethodObject method) {
		if (tracedMethods != null) {
			return tracedMethods.contains(method);
		}
		return false;
	}

	/**
	 * Keeps a reference to the caller's set rather than a copy, so later additions or removals by
	 * the caller change what isTraceMethod answers. Passing null makes every method report as not
	 * traced.
	 */
	public void setTracedMethods(HashSet<MethodObject> tracedMethods) {
		this.tracedMethods = tracedMethods;
	}
	public long getMaxMonitorBlockedEvents() {
		return this.maxMonitorBlockedEvents;
	}
	
	public void setMaxMonitorBlockedEvents(long maxMonitorBlockedEvents) {
		this.maxMonitorBlockedEvents = maxMonitorBlockedEvents;
	}

	public long getMaxReadWriteRoundtrips() {
		return maxReadWriteRoundtrips;
	}

	public void setMaxReadWriteRoundtrips(long maxReadWriteRoundtrips) {
		this.maxReadWriteRoundtrips = maxReadWriteRoundtrips;
	}

	public long getMaxWriteReadRoundtrips() {
		return maxWriteReadRoundtrips;
	}

	public void setMaxWriteReadRoundtrips(long maxWriteReadRoundtrips) {
		this.maxWriteReadRoundtrips = maxWriteReadRoundtrips;
	}

	public long getMaxRoundtrips() {
		return maxRoundtrips;
	}

	public void setMaxRoundtrips(long maxRoundtrips) {
		this.maxRoundtrips = maxRoundtrips;
	}

	public long getMaxMemoryUsage() {
		return maxMemoryUsage;
	}
	
	public void setMaxMemoryUsage(long maxMemoryUsage) {
		this.maxMemoryUsage = maxMemoryUsage;
	}
	
	@Override
	public ProfilingSession getSession() {
		return session;
	}
}
