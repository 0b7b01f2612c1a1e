package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodObject;

import java.util.HashSet;

/**
 * The common parameters to calculate.
 */
public final class EntryContext implements SessionAssociated {
	/**
	 * Every maximum starts at -1, and its getter returns -1 until the matching setter runs.
	 * maxMemoryUsage is not set here and starts at the field default 0.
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
		maxThroughput = -1;
		maxCpuTime = -1;
		maxElapsedTime = -1;
		maxMonitorBlockedTime = -1;
		maxMonitorBlockedEvents = -1;
		maxReadWriteRoundtrips = -1;
		maxWriteReadRoundtrips = -1;
		maxRoundtrips = -1;
	}
	
	private long maxBytes;
	private long maxObjects;
	private long maxInvocations;
	private long maxOpenedFiles;
	private long maxClosedFiles;
	private long maxOpenedSockets;
	private long maxClosedSockets;
	private long maxFd;
	private long maxThroughput;
	private long maxCpuTime;
	private long maxElapsedTime;
	private long maxMonitorBlockedTime;
	private long maxReadWriteRoundtrips;
	private long maxWriteReadRoundtrips;
	private long maxRoundtrips;
	private long maxMemoryUsage;
	
	/**
	 * Null until setTracedMethods is called, and null again if that is passed null. Null means no
	 * method counts as traced.
	 */
	private HashSet<MethodObject> tracedMethods;
	
	private long maxMonitorBlockedEvents;
	
	/**
	 * @return the maxBytes
	 */
	public long getMaxBytes() {
		return this.maxBytes;
	}
	
	/**
	 * @param maxBytes the maxBytes to set
	 */
	public void setMaxBytes(long maxBytes) {
		this.maxBytes = maxBytes;
	}
	
	/**
	 * @return the maxObjects
	 */
	public long getMaxObjects() {
		return this.maxObjects;
	}
	
	/**
	 * @param maxObjects the maxObjects to set
	 */
	public void setMaxObjects(long maxObjects) {
		this.maxObjects = maxObjects;
	}
	
	/**
	 * @return the maxInvocations
	 */
	public long getMaxInvocations() {
		return this.maxInvocations;
	}
	/**
	 * @param maxInvocations the maxInvocations to set
	 */
	public void setMaxInvocations(long maxInvocations) {
		this.maxInvocations = maxInvocations;
	}

	/**
	 * @return the maxOpenedFiles
	 */
	public long getMaxOpenedFiles() {
		return this.maxOpenedFiles;
	}
	
	/**
	 * @param maxOpenedFiles the maxOpenedFiles to set
	 */
	public void setMaxOpenedFiles(long maxOpenedFiles) {
		this.maxOpenedFiles = maxOpenedFiles;
	}

	/**
	 * @return the maxClosedFiles
	 */
	public long getMaxClosedFiles() {
		return this.maxClosedFiles;
	}
	
	/**
	 * @param maxClosedFiles the maxClosedFiles to set
	 */
	public void setMaxClosedFiles(long maxClosedFiles) {
		this.maxClosedFiles = maxClosedFiles;
	}

	
	/**
	 * @return the maxOpenedSockets
	 */
	public long getMaxOpenedSockets() {
		return this.maxOpenedSockets;
	}

	
	/**
	 * @param maxOpenedSockets the maxOpenedSockets to set
	 */
	public void setMaxOpenedSockets(long maxOpenedSockets) {
		this.maxOpenedSockets = maxOpenedSockets;
	}

	
	/**
	 * @return the maxClosedSockets
	 */
	public long getMaxClosedSockets() {
		return this.maxClosedSockets;
	}

	
	/**
	 * @param maxClosedSockets the maxClosedSockets to set
	 */
	public void setMaxClosedSockets(long maxClosedSockets) {
		this.maxClosedSockets = maxClosedSockets;
	}

	
	/**
	 * @return the maxFd
	 */
	public long getMaxFd() {
		return this.maxFd;
	}

	
	/**
	 * @param maxFd the maxFd to set
	 */
	public void setMaxFd(long maxFd) {
		this.maxFd = maxFd;
	}

	
	/**
	 * @return the maxThroughput
	 */
	public long getMaxThroughput() {
		return this.maxThroughput;
	}

	
	/**
	 * @param maxThroughput the maxThroughput to set
	 */
	public void setMaxThroughput(long maxThroughput) {
		this.maxThroughput = maxThroughput;
	}

	
	/**
	 * @return the maxCpuTime
	 */
	public long getMaxCpuTime() {
		return this.maxCpuTime;
	}

	
	/**
	 * @param maxCpuTime the maxCpuTime to set
	 */
	public void setMaxCpuTime(long maxCpuTime) {
		this.maxCpuTime = maxCpuTime;
	}

	
	/**
	 * @return the maxElapsedTime
	 */
	public long getMaxElapsedTime() {
		return this.maxElapsedTime;
	}

	
	/**
	 * @param maxElapsedTime the maxElapsedTime to set
	 */
	public void setMaxElapsedTime(long maxElapsedTime) {
		this.maxElapsedTime = maxElapsedTime;
	}

	
	/**
	 * @return the maxMonitorBlockedTime
	 */
	public long getMaxBlockedTime() {
		return this.maxMonitorBlockedTime;
	}

	
	/**
	 * @param maxMonitorBlockedTime the maxMonitorBlockedTime to set
	 */
	public void setMaxBlockedTime(long maxMonitorBlockedTime) {
		this.maxMonitorBlockedTime = maxMonitorBlockedTime;
	}

	/**
	 * Returns false whenever no set has been given. Lookup relies on MethodObject equals and
	 * hashCode, so a method matches only if it equals an element of the set.
	 */
	public boolean isTraceMethod(MethodObject method) {
		if(tracedMethods != null) {
			return tracedMethods.contains(method);
		}
		return false;
	}
	
	/**
	 * Keeps the caller's set itself rather than a copy, so later changes to that set show up in
	 * isTraceMethod. ProviderUtils.getTraceMethods returns null when there is nothing to trace,
	 * and that value fits here.
	 */
	public void setTracedMethods(HashSet<MethodObject> tracedMethods){
		this.tracedMethods = tracedMethods;
	}

	
	/**
	 * @return the maxMonitorBlockedEvents
	 */
	public long getMaxMonitorBlockedEvents() {
		return this.maxMonitorBlockedEvents;
	}

	
	/**
	 * @param maxMonitorBlockedEvents the maxMonitorBlockedEvents to set
	 */
	public void setMaxMonitorBlockedEvents(long maxMonitorBlockedEvents) {
		this.maxMonitorBlockedEvents = maxMonitorBlockedEvents;
	}

	
	/**
	 * @return the maxReadWriteRoundtrips
	 */
	public long getMaxReadWriteRoundtrips() {
		return this.maxReadWriteRoundtrips;
	}

	
	/**
	 * @param maxReadWriteRoundtrips the maxReadWriteRoundtrips to set
	 */
	public void setMaxReadWriteRoundtrips(long maxReadWriteRoundtrips) {
		this.maxReadWriteRoundtrips = maxReadWriteRoundtrips;
	}

	
	/**
	 * @return the maxWriteReadRoundtrips
	 */
	public long getMaxWriteReadRoundtrips() {
		return this.maxWriteReadRoundtrips;
	}

	
	/**
	 * @param maxWriteReadRoundtrips the maxWriteReadRoundtrips to set
	 */
	public void setMaxWriteReadRoundtrips(long maxWriteReadRoundtrips) {
		this.maxWriteReadRoundtrips = maxWriteReadRoundtrips;
	}

	
	/**
	 * @return the maxRoundtrips
	 */
	public long getMaxRoundtrips() {
		return this.maxRoundtrips;
	}

	
	/**
	 * @param maxRoundtrips the maxRoundtrips to set
	 */
	public void setMaxRoundtrips(long maxRoundtrips) {
		this.maxRoundtrips = maxRoundtrips;
	}
	
	public long getMaxMemoryUsage() {
		return maxMemoryUsage;
	}

	public void setMaxMemoryUsage(long maxMemoryUsage) {
		this.maxMemoryUsage = maxMemoryUsage;
	}

	/**
	 * Fixed at construction and not checked for null.
	 */
	private final ProfilingSession session;
	
	@Override
	public ProfilingSession getSession() {
		return session;
	}
}
