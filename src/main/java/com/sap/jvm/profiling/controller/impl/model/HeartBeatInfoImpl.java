/*
 * Collects running statistics from heart beat events and records when each profiling trace type
 * was enabled and disabled, so that a timeline of the session can be derived.
 * handle(HeartBeatEvent) folds each packet into the CPU, memory and GC figures, moves the end of
 * every open trace range to the packet time, and then passes the packet to the registered
 * listeners. traceEnabled opens a new range for a type and traceDisabled closes the open one. Both
 * also store a pair of local and remote timestamps, which is used to estimate the end of ranges
 * that are still open. getStartTimeMillis and getEndTimeMillis merge the trace ranges with the
 * first and last heart beat timestamps.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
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

/**
 * The heart beat model.
 * 
 */
public final class HeartBeatInfoImpl implements HeartBeatInfo, TraceListener, HeartBeatEventHandler{

    /**
     * Number of received heart beat packets.
     */
    private int packetsReceieved = 0;


    /**
     * Stays -1 until the first packet arrives; getHeapSize returns 0 in that case instead of this
     * seed.
     */
    private long heapSize = -1;
    /**
     * The CPU seeds are 100 and 0, so the first packet with a load in that range sets both bounds;
     * with no packets, the getters return these seeds unchanged.
     */
    private double minCPU = 100.0;
    private double maxCPU = 0;

    // accumulated value, used to calculate the average
    private double accCPU;

    /**
     * The seeds are the long extremes, so the first packet always replaces both; with no packets,
     * the getters return these seeds.
     */
    private long minMem = Long.MAX_VALUE;
    private long maxMem = Long.MIN_VALUE;

    // accumulated value, used to calculate the average
    private long accMem;

    // accumulated value, used to calculate the average
    private long accGcDuration;
    /**
     * Counts individual GC statistics across all packets, not packets, and is the divisor in
     * getAvgGcDuration.
     */
    private int gcCount;

    /**
     * Timestamp of the first heart beat packet.
     */
    private long firtHbTs;

    /**
     * Timestamp of the last heart beat packet.
     */
    private long lastHbTs;

    /**
     * Holds every life range per trace type in the order they were enabled, so the first element
     * starts earliest and the last is the current one.
     */
    private Map<ProfilingTraceType, List<TraceLifeRange>> traceLifeRanges =
                                        new Hashtable<ProfilingTraceType, List<TraceLifeRange>>();
    /**
     * Holds only the range that is currently open per type; heart beats extend these, and
     * traceDisabled removes the entry.
     */
    private Map<ProfilingTraceType, TraceLifeRange> enabledTraces = new HashMap<ProfilingTraceType, TraceLifeRange>();

    private ArrayList<HeartBeatListener> listeners = new ArrayList<HeartBeatListener>();

    /**
     * Remote time at the last enable or disable, paired with the local clock at that moment, so
     * that the current remote time can be estimated as lastSeenRemoteTS plus the local time
     * elapsed since.
     */
    private long lastSeenLocalTS = 0;
    private long lastSeenRemoteTS = 0;

    private Controller controller;

    /**
     * Constructs the heart beat model.
     *
     * @param controller the profiling controller.
     */
    public HeartBeatInfoImpl(final Controller controller) {
        this.controller = controller;
    }

    public void handle(EnableHeartBeatResponse response) {
    }

    public void handle(DisableHeartBeatResponse response) {
    }

    public void handle(ChangeHeartBeatIntervalCommand response) {
    }

    public void handle(ChangeHeartBeatIntervalResponse response) {
    }

    /**
     * Statistics and range ends are updated before listeners run, so a listener that queries this
     * model already sees the new packet.
     */
    public void handle(HeartBeatEvent event) {
        addPacket(event);
        for (TraceLifeRange range : enabledTraces.values()) {
            range.setEndTS(event.getTimeMillis());
        }
        notifyHeartBeatListeners(event);
    }


    /**
     * Opens a new life range for the enabled profiling trace.
     * @see com.sap.jvm.profiling.controller.trace.TraceListener#traceEnabled(com.sap.jvm.profiling.controller.trace.ProfilingTrace, long)
     */
    public void traceEnabled(final ProfilingTrace trace, final long enableTimeStamp) {

        ProfilingTraceType type = trace.getType();
        // The range starts at the remote timestamp reported for the enable, not the local clock.
        TraceLifeRange traceRange = new TraceLifeRange(enableTimeStamp);
        List<TraceLifeRange> tracesList = traceLifeRanges.get(type);

        if (tracesList == null) {
            tracesList = new ArrayList<TraceLifeRange>();
            tracesList.add(traceRange);
            traceLifeRanges.put(type, tracesList);
        } else {
            tracesList.add(traceRange);
        }

        // If the same type is enabled again without a disable, the new range replaces the open one
        // here; the older range stays in the list but no longer gets end times.
        enabledTraces.put(type, traceRange);

        lastSeenLocalTS = System.currentTimeMillis();
        lastSeenRemoteTS = enableTimeStamp;
    }

    /**
     * Closes the life range of the disabled profiling trace with the given time stamp.
     * @see com.sap.jvm.profiling.controller.trace.TraceListener#traceDisabled(com.sap.jvm.profiling.controller.trace.ProfilingTrace, long)
     */
    public void traceDisabled(final ProfilingTrace trace, long disabledTimeStamp) {
        ProfilingTraceType type = trace.getType();
        List<TraceLifeRange> tracesList = traceLifeRanges.get(type);
        // Throws only when this type was never enabled at all.
        if (tracesList == null) {
            throw new IllegalStateException("The profiling trace could not be disabled without be enabled! " + type);
        }

        // The range is closed at the remote disable time and then dropped from the open map, so
        // later heart beats no longer move its end.
        enabledTraces.get(type).setEndTS(disabledTimeStamp);
        enabledTraces.remove(type);

        lastSeenLocalTS = System.currentTimeMillis();
        lastSeenRemoteTS = disabledTimeStamp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.jvm.profiling.controller.model.HeartBeatInfo#getReceivedPacketCount
     * ()
     */
    public int getReceivedPacketCount() {
        return packetsReceieved;
    }

    public boolean isDataReceived() {
        return packetsReceieved > 0;
    }

    /**
     * Resets the collected heart beat statistics.
     */
    public void reset() {
        // Clears only the packet statistics; trace ranges, listeners and the timestamp pair are
        // kept.
        firtHbTs = 0l;
        lastHbTs = 0l;
        minCPU = 100.0;
        maxCPU = 0d;
        accCPU = 0d;
        minMem = Long.MAX_VALUE;
        maxMem = 0l;
        accMem = 0l;
        heapSize = -1L;
        accGcDuration = 0l;
        gcCount = 0;
        packetsReceieved = 0;
    }

    /**
     * Collect basic information from a packet to display
     * in the model.
     *
     * @param packet the received packet.
     */
    private void addPacket(final HeartBeatEvent packet) {
        // On the first packet, the start time becomes the earliest of the packet time and its GC
        // timestamps; for example, a packet at 1000 carrying a GC at 940 gives 940.
        if (packetsReceieved == 0) {
            firtHbTs = packet.getTimeMillis();
            for (HeartBeatGCStatistic gc : packet.getGCStatistics()) {
                if (gc.getTimeMillis() < firtHbTs)  {
                    firtHbTs = gc.getTimeMillis();
                }
            }
        }

        lastHbTs = packet.getTimeMillis();

        packetsReceieved++;
        minCPU = packet.getCPULoad() < minCPU ? packet.getCPULoad() : minCPU;
        maxCPU = packet.getCPULoad() > maxCPU ? packet.getCPULoad() : maxCPU;
        accCPU += packet.getCPULoad();

        minMem = packet.getMemSize() < minMem ? packet.getMemSize() : minMem;
        maxMem = packet.getMemSize() > maxMem ? packet.getMemSize() : maxMem;
        accMem += packet.getMemSize();

        heapSize = packet.getMemCapacity();

        // Each GC entry counts once; for example, a packet with GCs of 10 and 30 ms adds 40 to the
        // sum and 2 to the count, which gives an average of 20 if these are the only GCs.
        for (HeartBeatGCStatistic gc : packet.getGCStatistics()) {
            accGcDuration += gc.getDuration();
            gcCount++;
        }
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getHeapSize()
     */
    public long getHeapSize() {
        return isDataReceived() ? heapSize : 0L;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getMaxCPULoad()
     */
    public double getMaxCPULoad() {
        return maxCPU;
    }


    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getMaxMemUsage()
     */
    public long getMaxMemUsage() {
        return maxMem;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getMinCPULoad()
     */
    public double getMinCPULoad() {
        return minCPU;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getMinMemUsage()
     */
    public long getMinMemUsage() {
        return minMem;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getAvgCPULoad()
     */
    public double getAvgCPULoad() {
        // Averages over packets; for example, loads of 20 and 40 give 30. Without data this
        // returns 0 rather than dividing by zero.
        return isDataReceived() ? accCPU / packetsReceieved : 0.0d;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getAvgGcDuration()
     */
    public long getAvgGcDuration() {
        // Integer division truncates; for example, 50 ms over 3 GCs gives 16.
        return isDataReceived() && gcCount > 0 ? accGcDuration / gcCount : 0L;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getAvgMemUsage()
     */
    public long getAvgMemUsage() {
        return isDataReceived() ? accMem / packetsReceieved : 0L;
    }

    /**
     * @see com.sap.jvm.profiling.controller.model.HeartBeatInfo#getGcCount()
     */
    public int getGcCount() {
        return gcCount;
    }

    public long getEndTimeMillis() {
        long max = 0l;

        for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>>
                                            entry : traceLifeRanges.entrySet()) {
            // Only the latest range of each type can hold that type's end.
            TraceLifeRange range = entry.getValue().get(entry.getValue().size() - 1);
            // An open range is extrapolated from the last remote timestamp; for example, enabled
            // at remote 5000 when the local clock was 100000, and now local 100300, gives 5300.
            long ts = range.isClosed() ? range.getEndTS()
                    : (lastSeenRemoteTS + (System.currentTimeMillis() - lastSeenLocalTS));

            if (max < ts) {
                max = ts;
            }
        }

        if (isDataReceived() && max < lastHbTs) {
            max = lastHbTs;
        }

        // With no ranges and no packets, max stays 0 and the start time is used instead, which is
        // itself 0 in that case.
        return max == 0l ? getStartTimeMillis() : max;
    }

    public long getStartTimeMillis() {
        long min = Long.MAX_VALUE;
        for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>>
                                                    entry : traceLifeRanges.entrySet()) {
            // Only the first range per type is checked, because ranges are appended in enabling
            // order.
            if (min > entry.getValue().get(0).getStartTS()) {
                min = entry.getValue().get(0).getStartTS();
            }
        }

        if (isDataReceived() && min > firtHbTs) {
            min = firtHbTs;
        }

        return min == Long.MAX_VALUE ? 0l : min;
    }

    public List<TraceLifeRange> getTraceLifeCycle(final ProfilingTraceType type) {
        // For ALL_TRACES, every type's ranges are copied into a new list; types follow the map's
        // iteration order.
        if (type == ProfilingTraceType.ALL_TRACES) {
            List<TraceLifeRange> resultList = new ArrayList<TraceLifeRange>();
            for (Map.Entry<ProfilingTraceType, List<TraceLifeRange>>
                                                entry : traceLifeRanges.entrySet()) {
                resultList.addAll(entry.getValue());
            }
            return resultList;
        }

        // For a single type, the map's own list is returned, so later ranges appear in it; an
        // unknown type gets a new empty list.
        return traceLifeRanges.containsKey(type) ? traceLifeRanges.get(type) : new ArrayList<TraceLifeRange>();
    }


    public void addHeartBeatListener(final HeartBeatListener listener) {
        // A listener that is already present, by equals, is not added a second time.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    public void removeHeartBeatListener(final HeartBeatListener listener) {
        listeners.remove(listener);
    }

    private void notifyHeartBeatListeners(final HeartBeatEvent packet) {
        for (HeartBeatListener listener : listeners) {
            listener.packetReceived(packet);
        }
    }

    public ProfilingSession getSession() {
        // The session is looked up through the controller on each call.
        return controller.getProfilingSession();
    }

}
