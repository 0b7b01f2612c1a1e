/*
 * Collects statistics from a stream of heartbeat events (CPU load, memory use, heap capacity, GC
 * durations, first and last timestamps) and records, per trace type, the time ranges during which
 * each profiling trace was enabled. Each heartbeat is folded into running minimum, maximum and sum
 * fields by addPacket, then extends every currently open trace range to the heartbeat time before
 * listeners are called. traceEnabled and traceDisabled open and close ranges and store a pair of
 * remote and local timestamps. getEndTimeMillis uses that pair to estimate the remote time while a
 * range is still open.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatListener;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class HeartBeatInfoImpl implements HeartBeatInfo, TraceListener, HeartBeatEventHandler {
	private int packetsReceieved = 0;

	private long heapSize = -1;

	private double minCPU = 100.0;
	private double maxCPU = 0.0;
	private double accCPU;

	private long minMem = Long.MAX_VALUE;
	private long maxMem = Long.MIN_VALUE;
	private long accMem;

	private long accGcDuration;
	private int gcCount;

	private long firtHbTs;
	private long lastHbTs;

	/**
	 * Ranges for each trace type, in the order traceEnabled appended them, so index 0 is the
	 * earliest start and the last element is the most recent range.
	 */
	private Map<ProfilingTraceType, List<TraceLifeRange>> traceLifeRanges;
	/**
	 * The currently open range for each type, which is the same object as the last entry in its
	 * traceLifeRanges list.
	 */
	private Map<ProfilingTraceType, TraceLifeRange> enabledTraces;

	private ArrayList<HeartBeatListener> listeners;

	/**
	 * Local wall-clock time paired with the remote timestamp of the last enable or disable, used
	 * to extrapolate the current remote time.
	 */
	private long lastSeenLocalTS;
	private long lastSeenRemoteTS;

	public HeartBeatInfoImpl() {
		traceLifeRanges = new Hashtable<ProfilingTraceType, List<TraceLifeRange>>();
		enabledTraces = new HashMap<ProfilingTraceType, TraceLifeRange>();
		listeners = new ArrayList<HeartBeatListener>();
		lastSeenLocalTS = 0;
		lastSeenRemoteTS = 0;
	}

	@Override
	public void handle(EnableHeartBeatResponse response) {
		/* ignore */
	}

	@Override
	public void handle(DisableHeartBeatResponse response) {
		/* ignore */
	}

	@Override
	public void handle(ChangeHeartBeatIntervalCommand response) {
		/* ignore */
	}

	@Override
	public void handle(ChangeHeartBeatIntervalResponse response) {
		/* ignore */
	}

	@Override
	public void handle(HeartBeatEvent event) {
		// Statistics are updated before listeners are notified, so a listener that queries this
		// object sees the new event already counted.
		addPacket(event);

		for (TraceLifeRange range : enabledTraces.values()) {
			range.setEndTS(event.getTimeMillis());
		}

		notifyHeartBeatListeners(event);
	}

	@Override
	public void traceEnabled(ProfilingTrace trace, long enableTimeStamp) {
		ProfilingTraceType type = trace.getType();
		TraceLifeRange traceRange = new TraceLifeRange(enableTimeStamp);
		List<TraceLifeRange> tracesList = this.traceLifeRanges.get(type);
		if (tracesList == null) {
			tracesList = new ArrayList<TraceLifeRange>();
			tracesList.add(traceRange);
			this.traceLifeRanges.put(type, tracesList);
		} else {
			tracesList.add(traceRange);
		}

		// Enabling a type again replaces its open range here, while its earlier ranges stay in
		// traceLifeRanges.
		this.enabledTraces.put(type, traceRange);
		this.lastSeenLocalTS = System.currentTimeMillis();
		this.lastSeenRemoteTS = enableTimeStamp;
	}

	@Override
	public void traceDisabled(ProfilingTrace trace, long disabledTimeStamp) {
		ProfilingTraceType type = trace.getType();
		List<TraceLifeRange> tracesList = this.traceLifeRanges.get(type);
		if (tracesList == null) {
			// Thrown only when the type has never been enabled.
			throw new IllegalStateException(
					"The profiling trace could not be disabled without be enabled! " + type);
		}

		TraceLifeRange traceRange = this.enabledTraces.get(type);
		traceRange.setEndTS(disabledTimeStamp);

		this.enabledTraces.remove(type);
		this.lastSeenLocalTS = System.currentTimeMillis();
		this.lastSeenRemoteTS = disabledTimeStamp;
	}

	@Override
	public int getReceivedPacketCount() {
		return packetsReceieved;
	}

	@Override
	public boolean isDataReceived() {
		return packetsReceieved > 0;
	}

	/**
	 * Clears only the heartbeat statistics: trace ranges, the remote/local timestamp pair and
	 * listeners are kept.
	 */
	public void reset() {
		firtHbTs = 0;
		lastHbTs = 0;

		minCPU = 100.0;
		maxCPU = 0.0;
		accCPU = 0.0;

		minMem = Long.MAX_VALUE;
		maxMem = 0;
		accMem = 0;

		heapSize = -1;

		accGcDuration = 0;
		gcCount = 0;

		packetsReceieved = 0;
	}

	private void addPacket(final HeartBeatEvent packet) {
		// On the first packet the start time is the earliest of the packet time and its GC
		// statistic times, e.g. a packet at 1000 carrying a GC at 950 gives 950.
		if (packetsReceieved == 0) {
			firtHbTs = packet.getTimeMillis();
			for (HeartBeatGCStatistic gc : packet.getGCStatistics()) {
				if (gc.getTimeMillis() < firtHbTs) {
					firtHbTs = gc.getTimeMillis();
				}
			}
		}
		lastHbTs = packet.getTimeMillis();

		packetsReceieved += 1;

		minCPU = (packet.getCPULoad() < minCPU) ? packet.getCPULoad() : minCPU;
		maxCPU = (packet.getCPULoad() > maxCPU) ? packet.getCPULoad() : maxCPU;
		accCPU += packet.getCPULoad();

		minMem = (packet.getMemSize() < minMem) ? packet.getMemSize() : minMem;
		maxMem = (packet.getMemSize() > maxMem) ? packet.getMemSize() : maxMem;
		accMem += packet.getMemSize();

		heapSize = packet.getMemCapacity();

		for (HeartBeatGCStatistic gc : packet.getGCStatistics()) {
			accGcDuration += gc.getDuration();
			gcCount++;
		}
	}

	/**
	 * Before any packet the min and max getters below return their starting values (for example
	 * 100.0 for the minimum CPU), while this getter and the averages return 0.
	 */
	public long getHeapSize() {
		return isDataReceived() ? heapSize : 0;
	}

	public double getMaxCPULoad() {
		return maxCPU;
	}

	public long getMaxMemUsage() {
		return maxMem;
	}

	public double getMinCPULoad() {
		return minCPU;
	}

	public long getMinMemUsage() {
		return minMem;
	}

	public double getAvgCPULoad() {
		return isDataReceived() ? accCPU / packetsReceieved : 0.0;
	}

	public long getAvgGcDuration() {
		// Integer division: 3 collections totalling 10 ms give 3.
		return (isDataReceived() && gcCount > 0) ? accGcDuration / gcCount : 0;
	}

	public long getAvgMemUsage() {
		return isDataReceived() ? accMem / packetsReceieved : 0;
	}

	public int getGcCount() {
		return gcCount;
	}

	/**
	 * Takes the latest end over the last range of each type, then the last heartbeat time, and
	 * falls back to the start time when both give 0.
	 */
	public long getEndTimeMillis() {
		long max = 0;
		for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>> entry : this.traceLifeRanges.entrySet()) {

			TraceLifeRange range = entry.getValue().get(entry.getValue().size() - 1);
			long ts = range.isClosed() ? range.getEndTS()
					: this.lastSeenRemoteTS + (System.currentTimeMillis() - this.lastSeenLocalTS);

			if (max < ts) {
				max = ts;
			}
		}

		if (this.isDataReceived() && max < lastHbTs) {
			max = lastHbTs;
		}

		return (max == 0) ? this.getStartTimeMillis() : max;
	}

	/**
	 * Earliest of every type's first range start and, once data has arrived, the first heartbeat
	 * time; 0 when there is neither.
	 */
	public long getStartTimeMillis() {
		long min = Long.MAX_VALUE;
		for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>> entry : this.traceLifeRanges.entrySet()) {

			if (min > entry.getValue().get(0).getStartTS()) {
				min = entry.getValue().get(0).getStartTS();
			}
		}

		if (this.isDataReceived() && min > firtHbTs) {
			min = firtHbTs;
		}

		return (min == Long.MAX_VALUE) ? 0 : min;
	}

	public List<TraceLifeRange> getTraceLifeCycle(ProfilingTraceType type) {

		if (type == ProfilingTraceType.ALL_TRACES) {
			// ALL_TRACES gets a new combined list, ordered by type as the map iterates.
			List<TraceLifeRange> resultList = new ArrayList<TraceLifeRange>();
			for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>> entry : this.traceLifeRanges
					.entrySet()) {
				resultList.addAll(entry.getValue());
			}
			return resultList;

		} else {
			// A single type gets the stored list itself, so changes made by the caller also change
			// the ranges held here.
			return this.traceLifeRanges.containsKey(type) ? this.traceLifeRanges.get(type)
					: new ArrayList<TraceLifeRange>();
		}

	}

	@Override
	public void addHeartBeatListener(HeartBeatListener listener) {
		// Lists whose equals match the given listener are not added again, so each one is notified
		// at most once per event.
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeHeartBeatListener(HeartBeatListener listener) {
		listeners.remove(listener);
	}

	private void notifyHeartBeatListeners(HeartBeatEvent packet) {
		// Listeners are called in the order they were added, on the thread that delivered the
		// event.
		for (HeartBeatListener l : listeners) {
			l.packetReceived(packet);
		}
	}
}
