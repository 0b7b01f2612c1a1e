/*
 * Holds garbage collection statistics for one trace: accumulated durations, maximum durations and
 * counts, each split into full, young and concurrent collections. read consumes the common header
 * and then nine 64-bit values in the same order write emits them. No version number is stored, so
 * both sides must keep these nine values in the same order. The spec itself is not stored; read
 * always attaches a new GcTraceSpec. enable and disable send the GC statistic commands from the
 * memory factory and return the handler's response.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class GcTraceImpl extends ProfilingTraceImpl implements GcTrace {

	public static GcTraceImpl read(ResourceReader reader) throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}

		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();

		ProfilingTraceState state = (reader.readBoolean() ? ProfilingTraceState.ENABLED
				: ProfilingTraceState.DISABLED);

		String name = reader.readString();

		// Order is durations, then maximum durations, then counts, each group in full, young,
		// concurrent order, exactly as write emits them.
		long durationFull = reader.readInt64();
		long durationYoung = reader.readInt64();
		long durationConc = reader.readInt64();
		long maxDurationFull = reader.readInt64();
		long maxDurationYoung = reader.readInt64();
		long maxDurationConc = reader.readInt64();
		long nrOfGcsFull = reader.readInt64();
		long nrOfGcsYoung = reader.readInt64();
		long nrOfGcsConc = reader.readInt64();

		// A fresh default spec is used because write never persists one.
		GcTraceSpec spec = new GcTraceSpec();
		GcTraceImpl retValue = new GcTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);

		retValue.setDurationFull(durationFull);
		retValue.setDurationYoung(durationYoung);
		retValue.setDurationConc(durationConc);
		retValue.setMaxDurationFull(maxDurationFull);
		retValue.setMaxDurationYoung(maxDurationYoung);
		retValue.setMaxDurationConc(maxDurationConc);
		retValue.setNrGcsFull(nrOfGcsFull);
		retValue.setNrGcsYoung(nrOfGcsYoung);
		retValue.setNrGcsConc(nrOfGcsConc);

		retValue.setTraceState(state);

		return retValue;
	}

	private GcTraceSpec spec;

	/**
	 * Accumulated duration per collection kind; zero until a setter or read fills it.
	 */
	private long durationFull;
	private long durationYoung;
	private long durationConc;
	/**
	 * Longest single collection per kind, combined by getMaxDuration.
	 */
	private long maxDurationFull;
	private long maxDurationYoung;
	private long maxDurationConc;
	/**
	 * Number of collections per kind, summed by getNrOfGcsTotal.
	 */
	private long nrGcsFull;
	private long nrGcsYoung;
	private long nrGcsConc;

	public GcTraceImpl(String name, GcTraceSpec spec, ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	public GcTraceSpec getSpecification() {
		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.GC_TRACE;
	}

	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);

		writer.writeInt64(durationFull);
		writer.writeInt64(durationYoung);
		writer.writeInt64(durationConc);
		writer.writeInt64(maxDurationFull);
		writer.writeInt64(maxDurationYoung);
		writer.writeInt64(maxDurationConc);
		writer.writeInt64(nrGcsFull);
		writer.writeInt64(nrGcsYoung);
		writer.writeInt64(nrGcsConc);
	}

	/**
	 * Sum of the three durations; for example, 10 full, 20 young and 5 concurrent give 35. Java
	 * long addition wraps silently on overflow.
	 */
	public long getDurationTotal() {
		return durationFull + durationYoung + durationConc;
	}

	public long getDurationFull() {
		return durationFull;
	}

	public long getDurationYoung() {
		return durationYoung;
	}

	public long getDurationConc() {
		return durationConc;
	}

	/**
	 * Largest of the three per-kind maxima; for example, 4, 9 and 2 give 9.
	 */
	public long getMaxDuration() {
		return Math.max(
				maxDurationFull,
				Math.max(maxDurationYoung, maxDurationConc));
	}

	public long getMaxDurationFull() {
		return maxDurationFull;
	}

	public long getMaxDurationYoung() {
		return maxDurationYoung;
	}

	public long getMaxDurationConc() {
		return maxDurationConc;
	}

	/**
	 * Sum of the three counts; for example, 1 full, 7 young and 2 concurrent give 10.
	 */
	public long getNrOfGcsTotal() {
		return nrGcsFull + nrGcsYoung + nrGcsConc;
	}

	public long getNrOfGcsFull() {
		return nrGcsFull;
	}

	public long getNrOfGcsYoung() {
		return nrGcsYoung;
	}

	public long getNrOfGcsConc() {
		return nrGcsConc;
	}

	public void setDurationFull(long durationFull) {
		this.durationFull = durationFull;
	}

	public void setDurationYoung(long durationYoung) {
		this.durationYoung = durationYoung;
	}

	public void setDurationConc(long durationConc) {
		this.durationConc = durationConc;
	}

	public void setMaxDurationFull(long maxDurationFull) {
		this.maxDurationFull = maxDurationFull;
	}

	public void setMaxDurationYoung(long maxDurationYoung) {
		this.maxDurationYoung = maxDurationYoung;
	}

	public void setMaxDurationConc(long maxDurationConc) {
		this.maxDurationConc = maxDurationConc;
	}

	public void setNrGcsFull(long nrGcsFull) {
		this.nrGcsFull = nrGcsFull;
	}

	public void setNrGcsYoung(long nrGcsYoung) {
		this.nrGcsYoung = nrGcsYoung;
	}

	public void setNrGcsConc(long nrGcsConc) {
		this.nrGcsConc = nrGcsConc;
	}

	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// enable and disable each build one command from the memory factory and return whatever
		// sendCommand answers, without checking it.
		Command command = provider.getMemoryFactory().createEnableGcStatisticCommand(true);
		return handler.sendCommand(command, true);
	}

	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Command command = provider.getMemoryFactory().createDisableGcStatisticCommand();
		return handler.sendCommand(command, true);
	}

}
