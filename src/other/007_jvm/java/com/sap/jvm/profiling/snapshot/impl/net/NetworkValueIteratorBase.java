/*
 * Turns a recorded network trace into a stream of values, one socket event per step, or in a
 * second mode forwards values from a precomputed StackIterator. In event mode the object registers
 * itself as the reader's NetworkEventHandler. Each nextOrReadRaw call clears the current-event
 * fields, then first replays the sockets that were already open when recording started, and after
 * that pulls packets from the reader. The handle callbacks fill the current-event fields and
 * per-fd tables of addresses, ports, last read/write end times and datagram flags. Once a socket
 * event is present, an optional SocketFilter is applied, the socket id is mapped to a dense index
 * and read/write latencies are derived, and the getters report on that single step.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.NetworkServiceNameManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.event.DirectedSocketReadEvent;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketAcceptEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.net.event.SocketReadEvent;
import com.sap.jvm.profiling.net.event.SocketWriteEvent;
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkEventIterator;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.net.StackIterator;
import com.sap.jvm.profiling.snapshot.resource.SocketId;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which mode is active follows from the field it: non-null means statistic mode, where reader,
 * id2Index and the fd tables are null; null means event mode, driven by the reader and the handle
 * callbacks.
 */
public abstract class NetworkValueIteratorBase<V extends Value<V>>
        extends AbstractValueIterator<V>
        implements NetworkEventHandler, NetworkEventIterator {

    /**
     * Null in statistic mode; in event mode it is closed by nextOrReadRaw once packets run out or
     * an IOException occurs.
     */
    private final ProfilingReader reader;
    private final ProgressReporter reporter;

    /**
     * Events of the current step; nextOrReadRaw resets all six to null before reading, and a
     * SocketAcceptEvent is stored in currentSocketOpenEvent.
     */
    private SocketOpenEvent currentSocketOpenEvent;
    private SocketBindEvent currentSocketBindEvent;
    private SocketConnectEvent currentSocketConnectEvent;
    private SocketReadEvent currentSocketReadEvent;
    private SocketWriteEvent currentSocketWriteEvent;
    private SocketCloseEvent currentSocketCloseEvent;
    /**
     * Set by updateSocketId only for events that pass the filter, and not reset by nextOrReadRaw,
     * so skipped steps leave the previous id in place.
     */
    private SocketId currentSocketId;

    /**
     * Maps socket event ids to indices handed out in order of first appearance; nextIndex is the
     * next unused index.
     */
    private final Map<Long, Long> id2Index;
    private long nextIndex;

    /**
     * Tables indexed by fd number. They start with 32 * 1024 null slots, grow on demand through
     * the add and set helpers, and are cleared on open, accept and close, since fd numbers may be
     * reused by later sockets.
     */
    private final List<IpAddress> fd2LocalAddress;
    private final List<Character> fd2LocalPort;
    private final List<IpAddress> fd2RemoteAddress;
    private final List<Character> fd2RemotePort;
    /**
     * End time of the last read or write on each fd: event timestamp plus duration / 1000000.
     * updateLatencies consumes and clears these entries.
     */
    private final List<Long> fd2LastReadTimestamp;
    private final List<Long> fd2LastWriteTimestamp;
    /**
     * Holds Boolean.TRUE for datagram sockets and null for all others; see setSocketFlag and
     * isSocketFlag.
     */
    private final List<Boolean> fd2DatagramSocket;

    /**
     * -1 means no latency for the current step; otherwise a non-negative gap computed by
     * updateLatencies.
     */
    private long currentReadWriteLatency;
    private long currentWriteReadLatency;

    /**
     * Peer of a directed read or write event. When set, it takes precedence over the oracle and
     * the fd tables in getRemoteAddress and getRemotePort; a port of 0 counts as unset.
     */
    private IpAddress currentDirectedRemoteAddress;
    private char currentDirectedRemotePort;

    public final StackIterator it;

    /**
     * When non-null, steps whose socket it rejects are skipped; its presence also makes
     * nextOrReadRaw open the oracle reader, because the filter needs the connection side.
     */
    private SocketFilter socketFilter;
    private boolean useOracle = false;
    /**
     * Opened lazily by the first nextOrReadRaw call. While null, endpoints come from the fd tables
     * and getSocketType throws IllegalStateException.
     */
    private AbstractId2DataOracle.DataReader<NetworkConnectionAndType> connectionReader = null;
    /**
     * One-entry cache of oracle data keyed by socket id, written by getConnection and by
     * handle(SocketCloseEvent).
     */
    private AbstractId2DataOracle.Entry<NetworkConnectionAndType> cachedConnection = null;

    /**
     * Fallback returned when an fd has no recorded address.
     */
    public final IpAddress unknownAddress = IpAddressUtil.getDefaultUnknownAddress();
    private final String unknownRemoteAddress = I18n.___2("<unconnected>");

    public NetworkValueIteratorBase(
            NetworkSnapshot snapshot,
            ResourceName resourceName,
            ProgressReporter reporter,
            String info,
            boolean useOracle) throws OperationCanceledException {
        // The event reader comes from the base class. setWork announces the total packet count, so
        // the later report(getNrOfReadPackets()) calls measure progress against it.
        super(resourceName, snapshot, reporter);
        this.reader = getEventReader();
        this.socketFilter = NetworkTraceNameExtractor.getSocketFilter(resourceName);
        this.useOracle = useOracle;
        this.reporter = reporter;
        this.reporter.setWork(info, this.reader.getNrOfPacketsToRead());

        // Filled with nulls so that fd numbers below 32 * 1024 need no growth; higher numbers
        // still work because the add helpers extend the lists.
        this.fd2LocalAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[32 * 1024]));
        this.fd2LocalPort = new ArrayList<Character>(Arrays.asList(new Character[32 * 1024]));
        this.fd2RemoteAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[32 * 1024]));
        this.fd2RemotePort = new ArrayList<Character>(Arrays.asList(new Character[32 * 1024]));
        this.fd2LastReadTimestamp = new ArrayList<>(Arrays.asList(new Long[32 * 1024]));
        this.fd2LastWriteTimestamp = new ArrayList<>(Arrays.asList(new Long[32 * 1024]));
        this.fd2DatagramSocket = new ArrayList<Boolean>(Arrays.asList(new Boolean[32 * 1024]));

        this.id2Index = new HashMap<Long, Long>();
        this.nextIndex = 0;

        // The current-event fields that nextOrReadRaw checks after reader.nextPacket() are filled
        // only through the handle callbacks registered here.
        this.reader.registerNetworkEventHandler(this);

        // A null stack iterator marks event mode for getStackIndex, getNetworkOperationsValue and
        // the asserts below.
        this.it = null;
    }

    /**
     * Creates an iterator over statistic values provided by the given stack iterator.
     */
    protected NetworkValueIteratorBase(StackIterator it, ResourceName resourceName,
            ProgressReporter reporter) {
        // Statistic mode: the base gets no snapshot and every event-mode structure is null, so
        // only methods that read from it, such as getStackIndex, getNetworkOperationsValue and
        // nextFromStatistic, are meant to be used here.
        super(resourceName, null);
        assert !usesEvents();
        this.reporter = reporter;
        this.it = it;
        this.fd2LocalAddress = null;
        this.fd2LocalPort = null;
        this.fd2RemoteAddress = null;
        this.fd2RemotePort = null;
        this.fd2LastReadTimestamp = null;
        this.fd2LastWriteTimestamp = null;
        this.fd2DatagramSocket = null;
        this.id2Index = null;
        this.reader = null;
    }

    public NetworkValueIteratorBase(ResourceName resourceName, ProgressReporter reporter,
            String info, boolean useOracle) throws OperationCanceledException {
        // Looks the snapshot up through the session's resource manager and casts it to
        // NetworkSnapshotImpl; another snapshot type fails with ClassCastException.
        this(
                (NetworkSnapshotImpl) SnapshotResourceManagerFactory.get(
                        resourceName.getSession()).getSnapshot(resourceName),
                resourceName, reporter, info, useOracle);
    }

    @Override
    public int getStackIndex() {
        // In event mode the first non-null current event supplies the stack, checked as read,
        // write, open, bind, connect, close; with no current event the result is 0.
        if (it != null) {
            // statistic
            return it.getStackIndex();
        }
        if (currentSocketReadEvent != null) {
            return currentSocketReadEvent.getStackTraceIndex();
        }
        if (currentSocketWriteEvent != null) {
            return currentSocketWriteEvent.getStackTraceIndex();
        }
        if (currentSocketOpenEvent != null) {
            return currentSocketOpenEvent.getStackTraceIndex();
        }
        if (currentSocketBindEvent != null) {
            return currentSocketBindEvent.getStackTraceIndex();
        }
        if (currentSocketConnectEvent != null) {
            return currentSocketConnectEvent.getStackTraceIndex();
        }
        if (currentSocketCloseEvent != null) {
            return currentSocketCloseEvent.getStackTraceIndex();
        }
        return 0;
    }

    @Override
    public char getThreadIndex() {
        // Same event order as getStackIndex; 0 when no event is current, which is also what
        // statistic mode gets since no events are set there.
        if (currentSocketReadEvent != null) {
            return currentSocketReadEvent.getThreadIndex();
        }
        if (currentSocketWriteEvent != null) {
            return currentSocketWriteEvent.getThreadIndex();
        }
        if (currentSocketOpenEvent != null) {
            return currentSocketOpenEvent.getThreadIndex();
        }
        if (currentSocketBindEvent != null) {
            return currentSocketBindEvent.getThreadIndex();
        }
        if (currentSocketConnectEvent != null) {
            return currentSocketConnectEvent.getThreadIndex();
        }
        if (currentSocketCloseEvent != null) {
            return currentSocketCloseEvent.getThreadIndex();
        }
        return 0;
    }

    @Override
    public long getTimestamp() {
        // -1 signals that no event is current; the first non-null event in read, write, open,
        // bind, connect, close order supplies the time.
        if (currentSocketReadEvent != null) {
            return currentSocketReadEvent.getTimeStamp();
        }
        if (currentSocketWriteEvent != null) {
            return currentSocketWriteEvent.getTimeStamp();
        }
        if (currentSocketOpenEvent != null) {
            return currentSocketOpenEvent.getTimeStamp();
        }
        if (currentSocketBindEvent != null) {
            return currentSocketBindEvent.getTimeStamp();
        }
        if (currentSocketConnectEvent != null) {
            return currentSocketConnectEvent.getTimeStamp();
        }
        if (currentSocketCloseEvent != null) {
            return currentSocketCloseEvent.getTimeStamp();
        }
        return -1;
    }

    @Override
    public NetworkOperations getNetworkOperationsValue() {
        if (it != null) {
            // statistic
            return it.getNetworkOperations();
        } else {
            // Builds the delta of one event: open counts 1 unless the open is synthetic, close 1,
            // and a present read or write adds its bytes, its duration and one operation. Example:
            // a read of 512 bytes lasting 3000 yields read bytes 512, read time 3000, read
            // operations 1 and 0 in every other slot.
            return new NetworkOperations(
                    currentSocketOpenEvent != null ?
                            (isSynthetic(currentSocketOpenEvent) ? 0 : 1) : 0,
                    currentSocketCloseEvent != null ? 1 : 0,
                    currentSocketReadEvent != null ? currentSocketReadEvent.getNrOfReadBytes() : 0,
                    currentSocketWriteEvent != null ? currentSocketWriteEvent.getNrOfWrittenBytes()
                            : 0,
                    currentSocketReadEvent != null ? currentSocketReadEvent.getDuration() : 0,
                    currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration() : 0,
                    currentSocketReadEvent != null ? 1 : 0,
                    currentSocketWriteEvent != null ? 1 : 0);
        }
    }

    @Override
    public NetworkDetails getNetworkDetails() {
        // Open fields are filled only when an open event is current and close fields only when a
        // close event is; both take thread id and name from getThreadInfo(), otherwise 0 and null
        // are used.
        long fd = getFd();
        return new NetworkDetails(
                fd,
                currentSocketOpenEvent != null ? currentSocketOpenEvent.getTimeStamp() : 0,
                currentSocketOpenEvent != null ? getThreadInfo().getThreadId() : 0,
                currentSocketOpenEvent != null ? getThreadInfo().getNameUTF() : null,
                currentSocketCloseEvent != null ? currentSocketCloseEvent.getTimeStamp() : 0,
                currentSocketCloseEvent != null ? getThreadInfo().getThreadId() : 0,
                currentSocketCloseEvent != null ? getThreadInfo().getNameUTF() : null);
    }

    @Override
    public NetworkOperationsAndDetails getNetworkOperationsAndDetails() {
        long fd = getFd();
        // Adds this step's operation figures and latencies to the getNetworkDetails fields;
        // getNetworkLatencies calls getSocketType, so this method needs the oracle reader too.
        return new NetworkOperationsAndDetails(
                fd,
                currentSocketOpenEvent != null ? currentSocketOpenEvent.getTimeStamp() : 0,
                currentSocketOpenEvent != null ? getThreadInfo().getThreadId() : 0,
                currentSocketOpenEvent != null ? getThreadInfo().getNameUTF() : null,
                currentSocketCloseEvent != null ? currentSocketCloseEvent.getTimeStamp() : 0,
                currentSocketCloseEvent != null ? getThreadInfo().getThreadId() : 0,
                currentSocketCloseEvent != null ? getThreadInfo().getNameUTF() : null,
                currentSocketReadEvent != null ? currentSocketReadEvent.getNrOfReadBytes() : 0,
                currentSocketWriteEvent != null ? currentSocketWriteEvent.getNrOfWrittenBytes() : 0,
                currentSocketReadEvent != null ? currentSocketReadEvent.getDuration() : 0,
                currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration() : 0,
                currentSocketReadEvent != null ? 1 : 0,
                currentSocketWriteEvent != null ? 1 : 0,
                getNetworkLatencies());
    }

    @Override
    public NetworkOperationsAndLatencies getNetworkOperationsAndLatencies() {
        // Only meaningful in event mode, since it combines per-event operations with latencies
        // derived from the fd timestamps.
        assert it == null;
        return new NetworkOperationsAndLatencies(
                getNetworkOperationsValue(),
                getNetworkLatencies());
    }

    @Override
    public NetworkLatencies getNetworkLatencies() {
        assert it == null;
        // A measured latency is passed four times as value, value, value and count 1; when none
        // was measured (-1) the slots get Long.MAX_VALUE, Long.MIN_VALUE, 0 and count 0, values
        // that leave a minimum, a maximum and a sum unchanged when combined. The last flag marks
        // the server side and requires the oracle.
        return new NetworkLatencies(
                currentReadWriteLatency >= 0 ? currentReadWriteLatency : Long.MAX_VALUE,
                currentReadWriteLatency >= 0 ? currentReadWriteLatency : Long.MIN_VALUE,
                currentReadWriteLatency >= 0 ? currentReadWriteLatency : 0,
                currentReadWriteLatency >= 0 ? 1 : 0,
                currentWriteReadLatency >= 0 ? currentWriteReadLatency : Long.MAX_VALUE,
                currentWriteReadLatency >= 0 ? currentWriteReadLatency : Long.MIN_VALUE,
                currentWriteReadLatency >= 0 ? currentWriteReadLatency : 0,
                currentWriteReadLatency >= 0 ? 1 : 0,
                getSocketType() == NetworkConnectionSideType.SERVER);
    }

    @Override
    public NetworkConnection getNetworkConnection() throws IOException {
        // The final argument is true for stream sockets, i.e. whenever the fd is not flagged as
        // datagram.
        return new NetworkConnection(
                getLocalAddress(),
                getLocalPort(),
                getRemoteAddress(),
                getRemotePort(),
                !isDatagramSocket());
    }

    @Override
    public NetworkService getNetworkService() throws IOException {
        return new NetworkService(getServiceName(), getServicePort(), getSocketType(),
                !isDatagramSocket());
    }

    @Override
    public NetworkHost getNetworkHost() throws IOException {
        // Name resolution order: the session's host name for the remote address, then the
        // localized "<unconnected>" label for the unknown address, then the address text itself.
        HostNameManager hostnameManager = getSession().getHostNameManager();
        IpAddress remoteAddress = getRemoteAddress();
        UTF8String hostname = hostnameManager.getHostName(remoteAddress);
        final String name;
        if (hostname != null) {
            name = hostname.toString();
        } else if (IpAddressUtil.isUnknown(remoteAddress)) {
            name = unknownRemoteAddress;
        } else {
            name = remoteAddress.getAddress();
        }
        return new NetworkHost(name, remoteAddress);
    }

    @Override
    public SocketId getSocketId() {
        return currentSocketId;
    }

    @Override
    public int getFd() {
        // Checked as open, bind, connect, read, write, close, an order that differs from the
        // stack, thread and timestamp getters; -1 when no event is current.
        if (currentSocketOpenEvent != null) {
            return currentSocketOpenEvent.getFd();
        }

        if (currentSocketBindEvent != null) {
            return currentSocketBindEvent.getFd();
        }

        if (currentSocketConnectEvent != null) {
            return currentSocketConnectEvent.getFd();
        }

        if (currentSocketReadEvent != null) {
            return currentSocketReadEvent.getFd();
        }

        if (currentSocketWriteEvent != null) {
            return currentSocketWriteEvent.getFd();
        }

        if (currentSocketCloseEvent != null) {
            return currentSocketCloseEvent.getFd();
        }

        return -1;
    }

    /**
     * Socket event id used for oracle lookups, the filter and the dense socket index; same order
     * as getFd, -1 when no event is current.
     */
    private long getId() {
        if (currentSocketOpenEvent != null) {
            return currentSocketOpenEvent.getId();
        }

        if (currentSocketBindEvent != null) {
            return currentSocketBindEvent.getId();
        }

        if (currentSocketConnectEvent != null) {
            return currentSocketConnectEvent.getId();
        }

        if (currentSocketReadEvent != null) {
            return currentSocketReadEvent.getId();
        }

        if (currentSocketWriteEvent != null) {
            return currentSocketWriteEvent.getId();
        }

        if (currentSocketCloseEvent != null) {
            return currentSocketCloseEvent.getId();
        }

        return -1;
    }

    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        // Advances the stack iterator and reports its progress; a false answer from the reporter
        // aborts with OperationCanceledException.
        if (it.next()) {
            if (!reporter.report(it.getProgress())) {
                throw new OperationCanceledException();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int nextOrReadRaw() throws IOException {
        // Opened once on the first step, because both the filter and the oracle-based getters read
        // connection data through this reader.
        if ((socketFilter != null || useOracle) && connectionReader == null) {
            connectionReader =
                NetworkConnectionOracle.get(getResourceName(), reporter).getReader(getSession());
        }
        // Each step starts clean so the getters see only events dispatched during this call;
        // latencies of -1 and a null directed peer with port 0 mean not present.
        currentSocketOpenEvent = null;
        currentSocketBindEvent = null;
        currentSocketConnectEvent = null;
        currentSocketReadEvent = null;
        currentSocketWriteEvent = null;
        currentSocketCloseEvent = null;
        currentDirectedRemoteAddress = null;
        currentDirectedRemotePort = 0;
        currentReadWriteLatency = -1;
        currentWriteReadLatency = -1;

        try {
            // initially open sockets first, then the packets of the trace
            if (readNextInitialEvent() || reader.nextPacket() != null) {
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }

                // A packet that dispatched no socket event, such as an enable or disable trace
                // response whose handlers do nothing, returns 1 so the caller asks again.
                if (currentSocketOpenEvent == null
                        && currentSocketReadEvent == null
                        && currentSocketCloseEvent == null
                        && currentSocketWriteEvent == null
                        && currentSocketBindEvent == null
                        && currentSocketConnectEvent == null) {

                    // found a record that was no socket event
                    // just try again
                    return 1;
                }
                // Filtering runs before updateSocketId and updateLatencies, so rejected sockets
                // receive no index and no latency; the handlers have already updated the fd tables
                // for them.
                if (!appliesSocketFilter(getFd(), getId())) {
                    return 1;
                }
                updateSocketId();
                updateLatencies();
                return 0;
            }
        } catch (IOException ex) {
            // Close the reader before passing the I/O failure up.
            reader.close();
            throw ex;
        }
        reader.close();
        // no more packets found -> done
        return 2;
    }

    @Override
    protected ResourceName getDependentForIt() {
        // Network values have no dependent resource for the statistic iterator.
        return null;
    }

    public SocketOpenEvent getSocketOpenEvent() {
        return currentSocketOpenEvent;
    }

    public SocketBindEvent getSocketBindEvent() {
        return currentSocketBindEvent;
    }

    public SocketConnectEvent getSocketConnectEvent() {
        return currentSocketConnectEvent;
    }

    public SocketReadEvent getSocketReadEvent() {
        return currentSocketReadEvent;
    }

    public SocketWriteEvent getSocketWriteEvent() {
        return currentSocketWriteEvent;
    }

    public SocketCloseEvent getSocketCloseEvent() {
        return currentSocketCloseEvent;
    }

    @Override
    public void handle(EnableNetworkTraceResponse enableNetworkTrace) {
        // do nothing
    }

    @Override
    public void handle(DisableNetworkTraceResponse disableNetworkTrace) {
        // do nothing
    }

    @Override
    public void handle(SocketOpenEvent socketOpen) {
        // An open records no endpoints; bind and connect add them later. Clearing first keeps a
        // reused fd from inheriting the previous socket's addresses, timestamps or datagram flag.
        currentSocketOpenEvent = socketOpen;

        // remove all previous records in case the fds are reused
        removeAddress(socketOpen.getFd(), fd2LocalAddress, fd2LocalPort);
        removeAddress(socketOpen.getFd(), fd2RemoteAddress, fd2RemotePort);
        removeTimestamp(socketOpen.getFd(), fd2LastReadTimestamp);
        removeTimestamp(socketOpen.getFd(), fd2LastWriteTimestamp);
        setSocketFlag(socketOpen.getFd(), fd2DatagramSocket, socketOpen.isDatagramSocket());
    }

    @Override
    public void handle(SocketBindEvent socketBind) {
        currentSocketBindEvent = socketBind;
        // Bind knows only the local endpoint, so the remote entry for this fd stays as it was.
        addAddress(socketBind.getFd(), fd2LocalAddress, socketBind.getLocalAddress(),
                fd2LocalPort, socketBind.getLocalPort());
    }

    @Override
    public void handle(SocketConnectEvent socketConnect) {
        // Connect supplies both endpoints, overwriting whatever earlier bind recorded locally.
        currentSocketConnectEvent = socketConnect;
        addAddress(socketConnect.getFd(), fd2LocalAddress, socketConnect.getLocalAddress(),
                fd2LocalPort, socketConnect.getLocalPort());
        addAddress(socketConnect.getFd(), fd2RemoteAddress, socketConnect.getRemoteAddress(),
                fd2RemotePort, socketConnect.getRemotePort());
    }

    @Override
    public void handle(SocketAcceptEvent socketAccept) {
        // An accepted socket is reported as an open event, so it counts in getOpenCount and the
        // open fields. Both endpoints are known at once, and it is stored as a non-datagram socket
        // (flag null).
        currentSocketOpenEvent = socketAccept;
        addAddress(socketAccept.getFd(), fd2LocalAddress, socketAccept.getLocalAddress(),
                fd2LocalPort, socketAccept.getLocalPort());
        addAddress(socketAccept.getFd(), fd2RemoteAddress, socketAccept.getRemoteAddress(),
                fd2RemotePort, socketAccept.getRemotePort());

        // remove all previous records in case the fds are reused
        removeTimestamp(socketAccept.getFd(), fd2LastReadTimestamp);
        removeTimestamp(socketAccept.getFd(), fd2LastWriteTimestamp);
        setSocketFlag(socketAccept.getFd(), fd2DatagramSocket, false);
    }

    @Override
    public void handle(SocketReadEvent socketRead) {
        currentSocketReadEvent = socketRead;
        // Stores when the read finished. Example: timestamp 1000 with duration 2500000 gives 1000
        // + 2 = 1002, since integer division drops the remainder.
        addTimestamp(socketRead.getFd(), fd2LastReadTimestamp,
                socketRead.getTimeStamp() + (socketRead.getDuration() / 1000000));
    }

    @Override
    public void handle(DirectedSocketReadEvent event) {
        currentSocketReadEvent = event;
        // A directed read carries its own peer, which overrides the per-fd remote endpoint for
        // this step only.
        currentDirectedRemoteAddress = event.getRemoteAddress();
        currentDirectedRemotePort = event.getRemotePort();
        addTimestamp(event.getFd(), fd2LastReadTimestamp,
                event.getTimeStamp() + (event.getDuration() / 1000000));
    }

    @Override
    public void handle(SocketWriteEvent socketWrite) {
        currentSocketWriteEvent = socketWrite;
        // Stores when the write finished, computed the same way as for reads; a later read on this
        // fd measures its latency from this value.
        addTimestamp(socketWrite.getFd(), fd2LastWriteTimestamp,
                socketWrite.getTimeStamp() + (socketWrite.getDuration() / 1000000));
    }

    @Override
    public void handle(DirectedSocketWriteEvent event) {
        // Like a directed read, this event's own peer overrides the per-fd remote endpoint for
        // this step.
        currentSocketWriteEvent = event;
        currentDirectedRemoteAddress = event.getRemoteAddress();
        currentDirectedRemotePort = event.getRemotePort();
        addTimestamp(event.getFd(), fd2LastWriteTimestamp,
                event.getTimeStamp() + (event.getDuration() / 1000000));
    }

    @Override
    public void handle(SocketCloseEvent socketClose) {
        currentSocketCloseEvent = socketClose;

        // Clearing ends the fd's history. Without the oracle, endpoint lookups for this close step
        // then return unknownAddress and port 0.
        removeAddress(socketClose.getFd(), fd2LocalAddress, fd2LocalPort);
        removeAddress(socketClose.getFd(), fd2RemoteAddress, fd2RemotePort);
        removeTimestamp(socketClose.getFd(), fd2LastReadTimestamp);
        removeTimestamp(socketClose.getFd(), fd2LastWriteTimestamp);
        if (connectionReader != null) {
            try {
                // The oracle data is fetched and cached before finished(id) is called, so the
                // getters for this close step still find it in cachedConnection; the IOException
                // is wrapped because handle cannot throw it.
                cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>
                        (socketClose.getId(), connectionReader.getData(socketClose.getId()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            connectionReader.finished(socketClose.getId());
        }
    }

    @Override
    public int getOpenCount() {
        // Synthetic opens, replayed for sockets that were already open, count 0 so they do not
        // inflate the open total.
        return currentSocketOpenEvent != null ?
                (isSynthetic(currentSocketOpenEvent) ? 0 : 1) : 0;
    }

    @Override
    public int getCloseCount() {
        return currentSocketCloseEvent != null ? 1 : 0;
    }

    @Override
    public int getNrOfReadOperations() {
        return currentSocketReadEvent != null ? 1 : 0;
    }

    @Override
    public int getNrOfWriteOperations() {
        return currentSocketWriteEvent != null ? 1 : 0;
    }

    @Override
    public int getNrOfReadBytes() {
        return currentSocketReadEvent != null ? currentSocketReadEvent.getNrOfReadBytes() : 0;
    }

    @Override
    public long getReadTime() {
        return currentSocketReadEvent != null ? currentSocketReadEvent.getDuration() : 0;
    }

    @Override
    public long getWriteTime() {
        return currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration() : 0;
    }

    @Override
    public int getNrOfWrittenBytes() {
        return currentSocketWriteEvent != null ? currentSocketWriteEvent.getNrOfWrittenBytes() : 0;
    }

    private NetworkConnectionAndType getConnection(long id) throws IOException {
        // A hit needs the same id as the cached entry; any miss replaces the single entry, so
        // alternating ids cause one oracle read per call.
        if (cachedConnection != null && cachedConnection.getId() == id) {
            return cachedConnection.getValue();
        } else {
            cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>
                    (id,  connectionReader.getData(id));
            return cachedConnection.getValue();
        }
    }

    private IpAddress getLocalAddress(int fd, long id) throws IOException {
        // The oracle, when present, takes precedence over the fd tables, because its entry is
        // still available after a close cleared them.
        if (connectionReader != null) {
            return getConnection(id).getConnection().getLocalAddress();
        }
        return getAddress(fd, fd2LocalAddress, unknownAddress);
    }

    @Override
    public IpAddress getLocalAddress() throws IOException {
        return getLocalAddress(getFd(), getId());
    }

    private char getLocalPort(int fd, long id) throws IOException {
        if (connectionReader != null) {
            return getConnection(id).getConnection().getLocalPort();
        }
        return getPort(fd, fd2LocalPort);
    }

    @Override
    public char getLocalPort() throws IOException {
        return getLocalPort(getFd(), getId());
    }

    private IpAddress getRemoteAddress(int fd, long id) throws IOException {
        // Directed events carry their own peer, which takes precedence over both the oracle and
        // the fd table.
        if (currentDirectedRemoteAddress != null) {
            return currentDirectedRemoteAddress;
        }
        if (connectionReader != null) {
            return getConnection(id).getConnection().getRemoteAddress();
        }
        return getAddress(fd, fd2RemoteAddress, unknownAddress);
    }

    @Override
    public IpAddress getRemoteAddress() throws IOException {
        return getRemoteAddress(getFd(), getId());
    }

    private char getRemotePort(int fd, long id) throws IOException {
        // Port 0 counts as no directed peer, so a directed event with port 0 falls through to the
        // oracle or the fd table.
        if (currentDirectedRemotePort != 0) {
            return currentDirectedRemotePort;
        }
        if (connectionReader != null) {
            return getConnection(id).getConnection().getRemotePort();
        }
        return getPort(fd, fd2RemotePort);
    }

    @Override
    public char getRemotePort() throws IOException {
        return getRemotePort(getFd(), getId());
    }

    @Override
    public NetworkConnectionSideType getSocketType() {
        // The connection side is only known through the oracle; without it this throws, as does
        // every caller such as getNetworkLatencies or getServicePort.
        if (connectionReader != null) {
            try {
                return getConnection(getId()).getSide();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalStateException("Network Oracle missing");
    }

    @Override
    public boolean isDatagramSocket() {
        return isSocketFlag(getFd(), fd2DatagramSocket);
    }

    private boolean appliesSocketFilter(int fd, long id) throws IOException {
        // With no filter every socket passes. Otherwise the filter gets the endpoints, a stream
        // flag, the id, the side and the service name; the side and the name both rely on the
        // oracle that nextOrReadRaw opens whenever a filter exists.
        return socketFilter == null ? true : socketFilter.applies(
                getLocalAddress(fd, id),
                getLocalPort(fd, id),
                getRemoteAddress(fd, id),
                getRemotePort(fd, id),
                !isDatagramSocket(),
                id,
                getSocketType(),
                getServiceName());
    }

    private void addAddress(
            int index,
            List<IpAddress> addresses, IpAddress address,
            List<Character> ports, char port) {
        // Pads both lists, addresses with null and ports with 0, until index is a valid slot.
        // Example: size 32768 and fd 32770 adds three entries to each list.
        while (index >= addresses.size()) {
            addresses.add(null);
        }
        while (index >= ports.size()) {
            ports.add(Character.valueOf((char) 0));
        }

        addresses.set(index, address);
        ports.set(index, port);
    }

    private void removeAddress(
            int index,
            List<IpAddress> addresses,
            List<Character> ports) {
        // Negative or never-stored fds have nothing to clear, so the call is a no-op.
        if (index < 0 || index >= addresses.size()) {
            return;
        }
        // Addresses and ports grow together in addAddress, so a valid address slot implies a valid
        // port slot.
        assert index < ports.size();

        addresses.set(index, null);
        ports.set(index, (char) 0);
    }

    private IpAddress getAddress(int index, List<IpAddress> addresses, IpAddress defaultValue) {
        // Out-of-range fds and cleared slots both yield the given default.
        if (index < 0 || index >= addresses.size()) {
            return defaultValue;
        }
        IpAddress result = addresses.get(index);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    private char getPort(int index, List<Character> ports) {
        // Out-of-range fds and empty slots give port 0, which callers treat as unknown.
        if (index < 0 || index >= ports.size()) {
            return 0;
        }
        Character result = ports.get(index);
        if (result == null) {
            result = 0;
        }
        return result;
    }

    private void addTimestamp(int index, List<Long> timestamps, long ts) {
        // Pads with null so that index becomes a valid slot, then stores the value.
        while (index >= timestamps.size()) {
            timestamps.add(null);
        }
        timestamps.set(index, ts);
    }

    private void removeTimestamp(int index, List<Long> timestamps) {
        // Removal leaves a null slot instead of shrinking the list, so indexes stay aligned with
        // fd numbers.
        if (index < 0 || index >= timestamps.size()) {
            return;
        }
        timestamps.set(index, null);
    }

    private long getTimestamp(int index, List<Long> timestamps, long defaultValue) {
        // The default value is what updateLatencies compares against, so a cleared slot and a
        // missing slot look the same.
        if (index < 0 || index >= timestamps.size()) {
            return defaultValue;
        }
        Long result = timestamps.get(index);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    private void updateSocketId() {
        // Ids keep their first index for the whole run. Example: ids 500, 42, 500 yield indices 0,
        // 1, 0.
        long id = getId();
        Long indexObj = id2Index.get(id);
        if (indexObj == null) {
            indexObj = nextIndex++;
            id2Index.put(id, indexObj);
        }
        long index = indexObj;
        currentSocketId = new SocketId(id, index);
    }

    private void updateLatencies() {
        // A read after a write on the same fd measures write-to-read latency as read start minus
        // write end, clamped at 0. Example: write ended at 1002 and read starts at 1010 gives 8; a
        // read at 1000 gives 0.
        if (currentSocketReadEvent != null) {
            long writeTs = getTimestamp(
                    currentSocketReadEvent.getFd(), fd2LastWriteTimestamp, Long.MIN_VALUE);
            if (writeTs != Long.MIN_VALUE) {
                currentWriteReadLatency = Math.max(0,
                        currentSocketReadEvent.getTimeStamp() - writeTs);
            }
            // Consuming the write time pairs each write with at most the first read that follows
            // it.
            removeTimestamp(currentSocketReadEvent.getFd(), fd2LastWriteTimestamp);
        }
        if (currentSocketWriteEvent != null) {
            long readTs = getTimestamp(
                    currentSocketWriteEvent.getFd(), fd2LastReadTimestamp, Long.MIN_VALUE);
            if (readTs != Long.MIN_VALUE) {
                // The mirror case: a write after a read gives read-to-write latency from the
                // read's end time, also clamped at 0.
                currentReadWriteLatency = Math.max(0,
                        currentSocketWriteEvent.getTimeStamp() - readTs);
            }
            // Consuming the read time pairs each read with at most the first write that follows
            // it.
            removeTimestamp(currentSocketWriteEvent.getFd(), fd2LastReadTimestamp);
        }
    }

    private boolean isSocketFlag(int index, List<Boolean> list) {
        // Only TRUE is ever stored, so a non-null entry means set; out-of-range fds count as
        // unset.
        if (index < 0 || index >= list.size()) {
            return false;
        }
        Boolean flag = list.get(index);
        return flag != null;
    }

    private void setSocketFlag(int index, List<Boolean> list, boolean value) {
        while (index >= list.size()) {
            list.add(null);
        }
        // Storing null for false keeps one representation for unset, matching the empty slots of
        // the presized list.
        list.set(index, value ? Boolean.TRUE : null);
    }

    private char getServicePort() throws IOException {
        // The service port is the local port unless this is the client side, where the remote port
        // names the service. Example: a client on local 51000 talking to remote 443 gets 443.
        return getSocketType() != NetworkConnectionSideType.CLIENT ? getLocalPort() :
            getRemotePort();
    }

    private String getServiceName() throws IOException {
        NetworkServiceNameManager serviceManager = getSession().getNetworkServiceNameManager();
        // The lookup table is picked by socket kind, UDP for datagram and TCP otherwise; a null
        // name becomes the localized "<unknown>".
        String name = isDatagramSocket() ? serviceManager.getUdpServiceName(getServicePort()) :
            serviceManager.getTcpServiceName(getServicePort());
        return name == null ? I18n.___2("<unknown>") : name;
    }

    /*
     * The methods and fields below handle the so-called "synthetic" SocketOpen events, i.e. events
     * for sockets that were already open when the recording started.
     */

    /**
     * Returns the number of "synthetic" open events, i.e., events that have been synthesized for
     * sockets that already existed at the beginning of the snapshot profiling.
     */
    public int getNrOfSyntheticOpenEvents() {
        return initiallyOpenedSocketsCount;
    }

    // the socket manager returns an object array with all sockets open at start of recording
    private Object[] initiallyOpenedSockets;
    // -1 until the initially opened sockets have been fetched
    private int initiallyOpenedSocketsIndex = -1;
    /**
     * Counts replayed SocketAcceptEvent and SocketOpenEvent entries only; replayed bind and
     * connect events are not counted.
     */
    private int initiallyOpenedSocketsCount = 0;

    private boolean readNextInitialEvent() {
        Object event;
        // The socket manager is queried only once, on the first call.
        if (initiallyOpenedSocketsIndex < 0) {
            assert initiallyOpenedSockets == null;
            initiallyOpenedSockets = reader.getSocketManager().getEvents();
            initiallyOpenedSocketsIndex = 0;
        }
        assert initiallyOpenedSocketsIndex >= 0;
        // A null array means there was nothing to replay or the replay is finished; the index is
        // then never reset, so later calls return false at once.
        if (initiallyOpenedSockets == null) {
            return false;
        }
        if (initiallyOpenedSocketsIndex >= initiallyOpenedSockets.length) {
            // Dropping the array marks the end of the replay, which also changes what isSynthetic
            // reports from now on.
            initiallyOpenedSockets = null;
            return false;
        }
        event = initiallyOpenedSockets[initiallyOpenedSocketsIndex++];
        // Accept must be tested before open: a SocketAcceptEvent is assignable to SocketOpenEvent
        // and would otherwise go to the open handler.
        if (event instanceof SocketAcceptEvent) {
            initiallyOpenedSocketsCount++;
            handle((SocketAcceptEvent)event);
        } else if (event instanceof SocketOpenEvent) {
            initiallyOpenedSocketsCount++;
            handle((SocketOpenEvent)event);
        } else if (event instanceof SocketBindEvent) {
            handle((SocketBindEvent)event);
        } else if (event instanceof SocketConnectEvent) {
            handle((SocketConnectEvent)event);
        } else {
            assert false;
        }
        return true;
    }

    private boolean isSynthetic(SocketOpenEvent event) {
        // While the replay array is still held, every open counts as synthetic; afterwards only
        // opens with thread index 0 and stack trace index 0 do, because && binds tighter than ||.
        return initiallyOpenedSockets != null
                || event.getThreadIndex() == 0 && event.getStackTraceIndex() == 0;
    }

    public ProgressReporter getReporter() {
        return this.reporter;
    }

}
