/*
 * Turns a stream of profiling network events into one value per socket event for an
 * AbstractValueIterator, or, when built from a StackIterator, hands every value request to that
 * iterator instead. In event mode it registers itself as the reader's NetworkEventHandler.
 * nextOrReadRaw first replays the socket manager's initially open sockets, then pulls packets, and
 * each packet calls back into a handle method that stores the current event and updates
 * per-descriptor tables of addresses, ports, last read/write end times and the datagram flag.
 * After a socket event passes the optional SocketFilter, nextOrReadRaw assigns a SocketId and
 * computes latencies, and the public getters derive their values from that current state. When a
 * filter is set or the oracle is requested, addresses, ports and the client/server side come from
 * a NetworkConnectionOracle reader rather than from the descriptor tables.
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
import com.sap.jvm.profiling.net.event.SocketConnectFailureEvent;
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

public abstract class NetworkValueIteratorBase<V extends Value<V>>
		extends AbstractValueIterator<V> implements NetworkEventHandler,
		NetworkEventIterator {

	/**
	 * Event source in event mode; null in the StackIterator mode, where no events are read.
	 */
	private final ProfilingReader reader;
	private final ProgressReporter reporter;

	/**
	 * At most one event of each kind is current; nextOrReadRaw resets them all to null before
	 * reading, so a non-null field means the last packet carried that event. SocketAcceptEvent is
	 * also stored in currentSocketOpenEvent.
	 */
	private SocketOpenEvent currentSocketOpenEvent;
	private SocketBindEvent currentSocketBindEvent;
	private SocketConnectEvent currentSocketConnectEvent;
	private SocketReadEvent currentSocketReadEvent;
	private SocketWriteEvent currentSocketWriteEvent;
	private SocketCloseEvent currentSocketCloseEvent;
	private SocketId currentSocketId;

	/**
	 * Maps a socket event id to a dense index handed out in first-seen order by updateSocketId;
	 * nextIndex is the next index to hand out.
	 */
	private final Map<Long, Long> id2Index;
	private long nextIndex;

	/**
	 * Per-descriptor tables indexed by fd. A null entry means nothing is known for that
	 * descriptor: the address getters fall back to unknownAddress and port 0, and a null datagram
	 * entry means a stream socket.
	 */
	private final List<IpAddress> fd2LocalAddress;
	private final List<Character> fd2LocalPort;
	private final List<IpAddress> fd2RemoteAddress;
	private final List<Character> fd2RemotePort;
	private final List<Long> fd2LastReadTimestamp;
	private final List<Long> fd2LastWriteTimestamp;
	private final List<Boolean> fd2DatagramSocket;
	/**
	 * Latencies for the current event only; -1 means none was measured, and nextOrReadRaw resets
	 * both to -1 before each read.
	 */
	private long currentReadWriteLatency;
	private long currentWriteReadLatency;
	/**
	 * Peer of a directed read or write; while set, these override the tables and the oracle in
	 * getRemoteAddress and getRemotePort. A port of Character.MIN_VALUE counts as unset.
	 */
	private IpAddress currentDirectedRemoteAddress;
	private char currentDirectedRemotePort;

	/**
	 * Non-null only in StackIterator mode; the statistic and operations getters then delegate to
	 * it.
	 */
	public final StackIterator it;
	private SocketFilter socketFilter;

	private boolean useOracle = false;
	/**
	 * Oracle reader, created lazily in nextOrReadRaw; its presence switches address, port and side
	 * lookups from the fd tables to the oracle.
	 */
	private AbstractId2DataOracle.DataReader<NetworkConnectionAndType> connectionReader = null;
	/**
	 * One-entry cache of the last oracle lookup, keyed by socket event id.
	 */
	private AbstractId2DataOracle.Entry<NetworkConnectionAndType> cachedConnection = null;

	public final IpAddress unknownAddress = IpAddressUtil
			.getDefaultUnknownAddress();

	/**
	 * Unknown remote address is used for sockets that were not connected in
	 * the beginning of tracing and a previous entry for the given socket
	 * descriptor was not observed yet.
	 */
	private final String unknownRemoteAddress = I18n.___2("<unconnected>");

	/**
	 * Contains the initially opened sockets, as obtained from the socket
	 * manager of the reader. Is used as a kind of prefix of the concrete
	 * events. <code>null</code> if there are no unprocessed events. Otherwise
	 * an array with entries of type {@link SocketOpenEvent},
	 * {@link SocketBindEvent} or {@link SocketConnectEvent}.
	 */
	private Object[] initiallyOpenedSockets;
	/**
	 * -1 means the initial socket events have not been fetched yet; readNextInitialEvent loads
	 * them on the first call. The count records how many of them were open or accept events.
	 */
	private int initiallyOpenedSocketsIndex = -1;
	private int initiallyOpenedSocketsCount = 0;

	/**
	 * Event-mode constructor: takes the reader from the base class, sizes the progress work by the
	 * reader's packet count, and registers this object so that each reader.nextPacket call drives
	 * the handle methods.
	 */
	public NetworkValueIteratorBase(NetworkSnapshot id, ResourceName name,
			ProgressReporter reporter, String message, boolean useOracle)
			throws OperationCanceledException {
		super(name, id, reporter);
		this.reader = getEventReader();
		socketFilter = NetworkTraceNameExtractor.getSocketFilter(name);
		this.useOracle = useOracle;
		this.reporter = reporter;
		this.reporter.setWork(message, reader.getNrOfPacketsToRead());
		// Each table starts with 32768 null slots; Arrays.asList wraps a fixed-size array, so it
		// is copied into an ArrayList so that the add helpers can grow it past that size.
		fd2LocalAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[32768] ));
		fd2LocalPort = new ArrayList<Character>(Arrays.asList(new Character[32768] ));
		fd2RemoteAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[32768] ));
		fd2RemotePort = new ArrayList<Character>(Arrays.asList(new Character[32768] ));
		fd2LastReadTimestamp = new ArrayList<Long>(Arrays.asList(new Long[32768] ));
		fd2LastWriteTimestamp = new ArrayList<Long>(Arrays.asList(new Long[32768] ));
		fd2DatagramSocket = new ArrayList<Boolean>(Arrays.asList(new Boolean[32768] ));
		id2Index = new HashMap<Long, Long>();
		nextIndex = 0L;
		reader.registerNetworkEventHandler(this);
		it = null;
	}

	/**
	 * Statistic-mode constructor: no reader and no fd tables, so only the getters that check it,
	 * and nextFromStatistic, are usable.
	 */
	protected NetworkValueIteratorBase(StackIterator it, ResourceName id,
			ProgressReporter reporter) {
		super(id, null);
		assert !usesEvents();
		this.reporter = reporter;
		this.it = it;
		fd2LocalAddress = null;
		fd2LocalPort = null;
		fd2RemoteAddress = null;
		fd2RemotePort = null;
		fd2LastReadTimestamp = null;
		fd2LastWriteTimestamp = null;
		fd2DatagramSocket = null;
		id2Index = null;
		reader = null;
	}

	/**
	 * Looks up the snapshot for the name's session and delegates to the event-mode constructor.
	 */
	public NetworkValueIteratorBase(ResourceName name,
			ProgressReporter reporter, String message, boolean useOracle)
			throws OperationCanceledException {
		this((NetworkSnapshotImpl) SnapshotResourceManagerFactory.get(
				name.getSession()).getSnapshot(name), name, reporter, message,
				useOracle);
	}

	/* ========================================================================= */
	/* helpers */

	public int getStackIndex() {
		// Priority order: read, write, open, bind, connect, close. Since nextOrReadRaw resets
		// every event, usually only one is set; 0 is returned when none is.
		if (it != null) {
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

	/**
	 * Same priority as getStackIndex; Character.MIN_VALUE when no event is current.
	 */
	public char getThreadIndex() {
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
		return Character.MIN_VALUE;
	}

	/**
	 * Same priority order; -1 when no event is current.
	 */
	public long getTimestamp() {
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
		return -1L;
	}

	/*
	 * ================================================================ public
	 * value access
	 * ================================================================
	 */

	public NetworkOperations getNetworkOperationsValue() {
		// In event mode each counter is 0 or 1 for the current event, and byte counts and
		// durations come from that event alone.
		if (it != null) {
			return it.getNetworkOperations();
		}
		// An open event replayed from the initial socket list, or one with thread index 0 and
		// stack index 0, counts as 0 opens, so sockets that were already open when tracing began
		// are not counted as opened.
		return new NetworkOperations(
				currentSocketOpenEvent != null ? isSynthetic(currentSocketOpenEvent) ? 0
						: 1
						: 0L,
				currentSocketCloseEvent != null ? 1L : 0L,
				currentSocketReadEvent != null ? currentSocketReadEvent
						.getNrOfReadBytes() : 0L,
				currentSocketWriteEvent != null ? currentSocketWriteEvent
						.getNrOfWrittenBytes() : 0L,
				currentSocketReadEvent == null ? 0 : currentSocketReadEvent
						.getDuration(),
				currentSocketWriteEvent == null ? 0 : currentSocketWriteEvent
						.getDuration(),
				currentSocketReadEvent != null ? 1L : 0L,
				currentSocketWriteEvent != null ? 1L : 0L);
	}

	/**
	 * Open and close fields are filled only if the matching event is current; both take thread id
	 * and name from the same getThreadInfo call, otherwise 0 and null.
	 */
	public NetworkDetails getNetworkDetails() {
		long fd = getFd();
		return new NetworkDetails(
				fd,
				currentSocketOpenEvent != null ? currentSocketOpenEvent
						.getTimeStamp() : 0L,
				currentSocketOpenEvent != null ? getThreadInfo().getThreadId()
						: 0L,
				currentSocketOpenEvent != null ? getThreadInfo().getNameUTF()
						: null,
				currentSocketCloseEvent != null ? currentSocketCloseEvent
						.getTimeStamp() : 0L,
				currentSocketCloseEvent != null ? getThreadInfo().getThreadId()
						: 0L,
				currentSocketCloseEvent != null ? getThreadInfo().getNameUTF()
						: null);
	}

	/**
	 * Combines the details fields with the read/write figures of getNetworkOperationsValue and the
	 * current latencies; the open count and close count are not passed here.
	 */
	public NetworkOperationsAndDetails getNetworkOperationsAndDetails() {
		long fd = getFd();
		return new NetworkOperationsAndDetails(
				fd,
				currentSocketOpenEvent != null ? currentSocketOpenEvent
						.getTimeStamp() : 0L,
				currentSocketOpenEvent != null ? getThreadInfo().getThreadId()
						: 0L,
				currentSocketOpenEvent != null ? getThreadInfo().getNameUTF()
						: null,
				currentSocketCloseEvent != null ? currentSocketCloseEvent
						.getTimeStamp() : 0L,
				currentSocketCloseEvent != null ? getThreadInfo().getThreadId()
						: 0L,
				currentSocketCloseEvent != null ? getThreadInfo().getNameUTF()
						: null,
				currentSocketReadEvent != null ? currentSocketReadEvent
						.getNrOfReadBytes() : 0L,
				currentSocketWriteEvent != null ? currentSocketWriteEvent
						.getNrOfWrittenBytes() : 0L,
				currentSocketReadEvent == null ? 0 : currentSocketReadEvent
						.getDuration(),
				currentSocketWriteEvent == null ? 0 : currentSocketWriteEvent
						.getDuration(),
				currentSocketReadEvent != null ? 1L : 0L,
				currentSocketWriteEvent != null ? 1L : 0L, getNetworkLatencies());
	}

	public NetworkOperationsAndLatencies getNetworkOperationsAndLatencies() {
		assert it == null;
		return new NetworkOperationsAndLatencies(getNetworkOperationsValue(),
				getNetworkLatencies());
	}

	/**
	 * Each latency becomes four arguments. A measured value L gives L, L, L and count 1; the -1
	 * "none" marker gives Long.MAX_VALUE, Long.MIN_VALUE, 0 and count 0. getSocketType needs the
	 * oracle, so this throws IllegalStateException without one.
	 */
	public NetworkLatencies getNetworkLatencies() {
		assert it == null;
		return new NetworkLatencies(currentReadWriteLatency >= 0 ? currentReadWriteLatency
				: Long.MAX_VALUE, currentReadWriteLatency >= 0 ? currentReadWriteLatency
				: Long.MIN_VALUE, currentReadWriteLatency >= 0 ? currentReadWriteLatency
				: 0, currentReadWriteLatency >= 0 ? 1 : 0,
				currentWriteReadLatency >= 0 ? currentWriteReadLatency
						: Long.MAX_VALUE,
				currentWriteReadLatency >= 0 ? currentWriteReadLatency
						: Long.MIN_VALUE,
				currentWriteReadLatency >= 0 ? currentWriteReadLatency : 0,
				currentWriteReadLatency >= 0 ? 1 : 0,
				getSocketType() == NetworkConnectionSideType.SERVER);
	}

	/**
	 * The last argument is true for stream sockets, since it negates the datagram flag.
	 */
	public NetworkConnection getNetworkConnection() throws IOException {
		return new NetworkConnection(getLocalAddress(), getLocalPort(),
				getRemoteAddress(), getRemotePort(), !isDatagramSocket());
	}

	/**
	 * Needs the oracle through getSocketType and getServicePort.
	 */
	public NetworkService getNetworkService() throws IOException {
		return new NetworkService(getServiceName(), getServicePort(),
				getSocketType(), !isDatagramSocket());
	}

	/**
	 * Name fallback: the session's resolved host name, then the "<unconnected>" label for the
	 * unknown address, then the textual address itself.
	 */
	public NetworkHost getNetworkHost() throws IOException {
		HostNameManager hostnameManager = getSession().getHostNameManager();
		IpAddress remoteAddress = getRemoteAddress();
		UTF8String hostname = hostnameManager.getHostName(remoteAddress);
		String name;
		if (hostname != null) {
			name = hostname.toString();
		} else if (IpAddressUtil.isUnknown(remoteAddress)) {
			name = unknownRemoteAddress;
		} else {
			name = remoteAddress.getAddress();
		}
		return new NetworkHost(name, remoteAddress);
	}

	/**
	 * Set by updateSocketId only for events that pass the filter; it keeps the previous value
	 * across events that return READ_PERFORMED.
	 */
	public SocketId getSocketId() {
		return currentSocketId;
	}

	/* ========================================================================= */

	/**
	 * @return Returns the fd of the current event object if it exists,
	 *         otherwise <code>-1</code> is returned.
	 */
	public int getFd() {
		// Lookup order differs from getStackIndex: open, bind, connect, read, write, close.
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
	 * Same order as getFd; the id keys the oracle lookups and id2Index.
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
		return -1L;
	}

	@Override
	protected boolean nextFromStatistic() throws OperationCanceledException {
		// Statistic mode: advances the stack iterator and reports its progress; a false return
		// from the reporter means cancellation.
		if (it.next()) {
			if (!reporter.report(it.getProgress())) {
				throw new OperationCanceledException();
			}
			return true;
		}
		return false;
	}

	@Override
	public int nextOrReadRaw() throws IOException {
		// The oracle reader is created on the first call, not in the constructor;
		// handle(SocketCloseEvent) and the address getters use it only from then on.
		if ((socketFilter != null || useOracle) && connectionReader == null) {
			connectionReader = NetworkConnectionOracle.get(getResourceName(),
					reporter).getReader(getSession());
		}
		// Clears all per-event state so that a packet without a socket event leaves every event
		// field null and the latencies at -1.
		currentSocketOpenEvent = null;
		currentSocketBindEvent = null;
		currentSocketConnectEvent = null;
		currentSocketReadEvent = null;
		currentSocketWriteEvent = null;
		currentSocketCloseEvent = null;
		currentDirectedRemoteAddress = null;
		currentDirectedRemotePort = Character.MIN_VALUE;
		currentReadWriteLatency = -1L;
		currentWriteReadLatency = -1L;
		try {
			// Initial socket events are consumed first; reader.nextPacket is reached only after
			// readNextInitialEvent returns false, and each packet triggers the handle methods on
			// this object.
			if (readNextInitialEvent() || reader.nextPacket() != null) {
				if (!reporter.report(reader.getNrOfReadPackets())) {
					throw new OperationCanceledException();
				}
				// Packets that carry only trace responses or connect failures reach handlers that
				// set no event, so they update state but yield no value.
				if (currentSocketOpenEvent == null && currentSocketReadEvent == null
						&& currentSocketCloseEvent == null
						&& currentSocketWriteEvent == null
						&& currentSocketBindEvent == null
						&& currentSocketConnectEvent == null) {
					return READ_PERFORMED; // did not contain a socket event (updated state and
								// stack)
				}
				// The filter is checked after the handlers ran, so the fd tables and timestamps
				// are updated for rejected events too.
				if (!appliesSocketFilter(getFd(), getId())) {
					return READ_PERFORMED;
				}
				// Runs only for accepted events, so socket indices are dense over the filtered
				// sequence and latencies consume timestamps only here.
				updateSocketId();
				updateLatencies();
				return VALUE_AVAILABLE;
			}
		} catch (IOException ex) {
			// The reader is closed on an I/O failure and when the stream ends; on cancellation the
			// OperationCanceledException passes through without closing it.
			reader.close();
			throw ex;
		}
		reader.close();
		return FINISHED; // is finished
	}

	@Override
	protected ResourceName getDependentForIt() {
		return null;
	}

	/* ========================================================================= */
	/* NetworkEventHandler implementation */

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

	public void handle(EnableNetworkTraceResponse response) {
		// ignore
	}

	public void handle(DisableNetworkTraceResponse response) {
		// ignore
	}

	/**
	 * A new open on a descriptor clears whatever the previous socket on that fd left behind, then
	 * records whether it is a datagram socket.
	 */
	public void handle(SocketOpenEvent event) {
		currentSocketOpenEvent = event;
		removeAddress(event.getFd(), fd2LocalAddress, fd2LocalPort);
		removeAddress(event.getFd(), fd2RemoteAddress, fd2RemotePort);
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		setSocketFlag(event.getFd(), fd2DatagramSocket,
				event.isDatagramSocket());
	}

	public void handle(SocketBindEvent event) {
		currentSocketBindEvent = event;
		// Bind records only the local endpoint; the remote entry stays as cleared by the open.
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(),
				fd2LocalPort, event.getLocalPort());
		// no need to remove recv/snd timestamp here, this is done in
		// "handle(SocketOpenEvent)",
		// which was called previously
	}

	public void handle(SocketConnectEvent event) {
		currentSocketConnectEvent = event;
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(),
				fd2LocalPort, event.getLocalPort());
		addAddress(event.getFd(), fd2RemoteAddress, event.getRemoteAddress(),
				fd2RemotePort, event.getRemotePort());
		// no need to remove recv/snd timestamp here, this is done in
		// "handle(SocketOpenEvent)",
		// which was called previously
	}

	public void handle(SocketConnectFailureEvent event) {
		// ignore
	}

	/**
	 * An accepted socket is treated as an open event that already knows both endpoints; it is
	 * always marked as a stream socket.
	 */
	public void handle(SocketAcceptEvent event) {
		currentSocketOpenEvent = event;
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(),
				fd2LocalPort, event.getLocalPort());
		addAddress(event.getFd(), fd2RemoteAddress, event.getRemoteAddress(),
				fd2RemotePort, event.getRemotePort());
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		setSocketFlag(event.getFd(), fd2DatagramSocket, false);
	}

	public void handle(SocketReadEvent event) {
		currentSocketReadEvent = event;
		// Stores the time the read finished: the duration is divided by 1000000 to match timestamp
		// units. Example: timestamp 5000 and duration 3000000 store 5003.
		addTimestamp(
				event.getFd(),
				fd2LastReadTimestamp,
				event.getTimeStamp()
						+ event.getDuration() / 1000000L);
	}

	/**
	 * Directed reads also record the peer for this event only; it is cleared again on the next
	 * nextOrReadRaw.
	 */
	public void handle(DirectedSocketReadEvent event) {
		currentSocketReadEvent = event;
		currentDirectedRemoteAddress = event.getRemoteAddress();
		currentDirectedRemotePort = event.getRemotePort();
		addTimestamp(
				event.getFd(),
				fd2LastReadTimestamp,
				event.getTimeStamp()
						+ event.getDuration() / 1000000L);
	}

	public void handle(SocketWriteEvent event) {
		currentSocketWriteEvent = event;
		addTimestamp(
				event.getFd(),
				fd2LastWriteTimestamp,
				event.getTimeStamp()
						+ event.getDuration() / 1000000L);
	}

	public void handle(DirectedSocketWriteEvent event) {
		currentSocketWriteEvent = event;
		currentDirectedRemoteAddress = event.getRemoteAddress();
		currentDirectedRemotePort = event.getRemotePort();
		addTimestamp(
				event.getFd(),
				fd2LastWriteTimestamp,
				event.getTimeStamp()
						+ event.getDuration() / 1000000L);
	}

	/**
	 * Clears the descriptor's tables so that a later socket reusing the same fd starts empty.
	 */
	public void handle(SocketCloseEvent event) {
		currentSocketCloseEvent = event;
		removeAddress(event.getFd(), fd2LocalAddress, fd2LocalPort);
		removeAddress(event.getFd(), fd2RemoteAddress, fd2RemotePort);
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		// The connection is fetched and cached before finished is called for this id, so the
		// getters for this close event hit cachedConnection instead of asking the reader again.
		if (connectionReader != null) {
			try {
				cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>(
						event.getId(), connectionReader.getData(event.getId()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			connectionReader.finished(event.getId());
		}
	}

	public int getOpenCount() {
		// Same synthetic rule as in getNetworkOperationsValue.
		return currentSocketOpenEvent != null ? isSynthetic(currentSocketOpenEvent) ? 0
				: 1
				: 0;
	}

	public int getCloseCount() {
		return currentSocketCloseEvent != null ? 1 : 0;
	}

	public int getNrOfReadOperations() {
		return currentSocketReadEvent != null ? 1 : 0;
	}

	public int getNrOfWriteOperations() {
		return currentSocketWriteEvent != null ? 1 : 0;
	}

	public int getNrOfReadBytes() {
		return currentSocketReadEvent != null ? currentSocketReadEvent
				.getNrOfReadBytes() : 0;
	}

	public long getReadTime() {
		return currentSocketReadEvent != null ? currentSocketReadEvent
				.getDuration() : 0L;
	}

	public long getWriteTime() {
		return currentSocketWriteEvent != null ? currentSocketWriteEvent
				.getDuration() : 0L;
	}

	public int getNrOfWrittenBytes() {
		return currentSocketWriteEvent != null ? currentSocketWriteEvent
				.getNrOfWrittenBytes() : 0;
	}

	/**
	 * Only the most recent id is cached; alternating between two ids queries the reader each time.
	 */
	private NetworkConnectionAndType getConnection(long id) throws IOException {
		if (cachedConnection != null && cachedConnection.getId() == id) {
			return cachedConnection.getValue();
		}
		cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>(id,
				connectionReader.getData(id));
		return cachedConnection.getValue();
	}

	/**
	 * The fd tables are used only without an oracle reader, with unknownAddress for unknown or
	 * out-of-range descriptors.
	 */
	private IpAddress getLocalAddress(int fd, long id) throws IOException {
		if (connectionReader != null) {
			return getConnection(id).getConnection().getLocalAddress();
		} else {
			return getAddress(fd, fd2LocalAddress, unknownAddress);
		}
	}

	public IpAddress getLocalAddress() throws IOException {
		return getLocalAddress(getFd(), getId());
	}

	private char getLocalPort(int fd, long id) throws IOException {
		if (connectionReader != null) {
			return getConnection(id).getConnection().getLocalPort();
		} else {
			return getPort(fd, fd2LocalPort);
		}
	}

	public char getLocalPort() throws IOException {
		return getLocalPort(getFd(), getId());
	}

	/**
	 * A directed event's peer takes precedence over both the oracle and the fd table.
	 */
	private IpAddress getRemoteAddress(int fd, long id) throws IOException {
		if (currentDirectedRemoteAddress != null) {
			return currentDirectedRemoteAddress;
		}
		if (connectionReader != null) {
			return getConnection(id).getConnection().getRemoteAddress();
		} else {
			return getAddress(fd, fd2RemoteAddress, unknownAddress);
		}
	}

	public IpAddress getRemoteAddress() throws IOException {
		return getRemoteAddress(getFd(), getId());
	}

	private char getRemotePort(int fd, long id) throws IOException {
		if (currentDirectedRemotePort != Character.MIN_VALUE) {
			return currentDirectedRemotePort;
		}
		if (connectionReader != null) {
			return getConnection(id).getConnection().getRemotePort();
		} else {
			return getPort(fd, fd2RemotePort);
		}
	}

	public char getRemotePort() throws IOException {
		return getRemotePort(getFd(), getId());
	}

	/**
	 * The client/server side is known only from the oracle; without it this throws, so callers of
	 * getNetworkLatencies, getNetworkService and the filter all depend on the oracle being
	 * present.
	 */
	public NetworkConnectionSideType getSocketType() {
		if (connectionReader != null) {
			try {
				return getConnection(getId()).getSide();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalStateException("Network Oracle missing");
		}
	}

	/**
	 * Always read from the fd table, even when the oracle supplies the addresses.
	 */
	public boolean isDatagramSocket() {
		return isSocketFlag(getFd(), fd2DatagramSocket);
	}

	/**
	 * Every argument is evaluated only when a filter exists; since a filter forces the oracle
	 * reader into existence, getSocketType does not throw here.
	 */
	private boolean appliesSocketFilter(int fd, long id) throws IOException {
		return (socketFilter == null || socketFilter.applies(
				getLocalAddress(fd, id), getLocalPort(fd, id),
				getRemoteAddress(fd, id), getRemotePort(fd, id),
				!isDatagramSocket(), id, getSocketType(), getServiceName()));
	}

	/* ========================================================================= */
	/* local helper methods */

	/**
	 * Stores address and port for the given file descriptor, growing the
	 * lists as needed.
	 */
	private void addAddress(int index, List<IpAddress> addresses,
			IpAddress address, List<Character> ports, char port) {
		// Pads both lists so that a descriptor beyond their current size can be stored; the lists
		// never shrink.
		while (index >= addresses.size()) {
			addresses.add(null);
		}
		while (index >= ports.size()) {
			ports.add(Character.MIN_VALUE);
		}
		addresses.set(index, address);
		ports.set(index, port);
	}

	private void removeAddress(int index, List<IpAddress> addresses,
			List<Character> ports) {
		// Out-of-range descriptors are ignored, since there is nothing stored to clear.
		if (index >= 0 && index < addresses.size()) {
			assert index < ports.size();
			addresses.set(index, null);
			ports.set(index, Character.MIN_VALUE);
		}
	}

	private IpAddress getAddress(int index, List<IpAddress> addresses,
			IpAddress defaultValue) {
		if (index >= 0 && index < addresses.size()) {
			IpAddress result = addresses.get(index);
			if (result == null) {
				result = defaultValue;
			}
			return result;
		}
		return defaultValue;
	}

	/**
	 * A null slot, or an index outside the list, reads as port 0.
	 */
	private char getPort(int index, List<Character> ports) {
		if (index >= 0 && index < ports.size()) {
			Character result = ports.get(index);
			if (result == null) {
				result = Character.MIN_VALUE;
			}
			return result;
		}
		return Character.MIN_VALUE;
	}
	
	private void addTimestamp(int index, List<Long> timestamps, long ts) {
		while (index >= timestamps.size()) {
			timestamps.add(null);
		}
		timestamps.set(index, ts);
	}
	
	private void removeTimestamp(int index, List<Long> timestamps) {
		if (index >= 0 && index < timestamps.size()) {
			timestamps.set(index, null);
		}
	}
	
	/**
	 * Callers pass Long.MIN_VALUE as the default to detect that no timestamp is stored.
	 */
	private long getTimestamp(int index, List<Long> timestamps, long defaultValue) {
		if (index >= 0 && index < timestamps.size()) {
			Long result = timestamps.get(index);
			if (result == null) {
				result = defaultValue;
			}
			return result;
		}
		return defaultValue;
	}
	
	private void updateSocketId() {
		long id = getId();
		Long index = id2Index.get(id);
		if (index == null) {
			// Example: ids 700, 42, 700 in that order get indices 0, 1, 0.
			index = nextIndex++;
			id2Index.put(id, index);
		}
		currentSocketId = new SocketId(id, index);
	}
	
	private void updateLatencies() {
		// update READ-WRITE and WRITE-READ latencies when appropriate
		if (currentSocketReadEvent != null) {
			long writeTs = getTimestamp(currentSocketReadEvent.getFd(), fd2LastWriteTimestamp, Long.MIN_VALUE);
			if (writeTs != Long.MIN_VALUE) {
				currentWriteReadLatency = Math.max(0, currentSocketReadEvent.getTimeStamp() - writeTs);
			}
			removeTimestamp(currentSocketReadEvent.getFd(), fd2LastWriteTimestamp);
		}
		// The mirror case: a write after a read gives the read-write latency, and the read time is
		// consumed.
		if (currentSocketWriteEvent != null) {
			long readTs = getTimestamp(currentSocketWriteEvent.getFd(), fd2LastReadTimestamp, Long.MIN_VALUE);
			if (readTs != Long.MIN_VALUE) {
				currentReadWriteLatency = Math.max(0, currentSocketWriteEvent.getTimeStamp() - readTs);
			}
			removeTimestamp(currentSocketWriteEvent.getFd(), fd2LastReadTimestamp);
		}
	}
	
	private boolean isSocketFlag(int index, List<Boolean> list) {
		if (index >= 0 && index < list.size()) {
			return list.get(index) != null;
		}
		return false;
	}
	
	private void setSocketFlag(int index, List<Boolean> list, boolean value) {
		// Only true is stored, as Boolean.TRUE; false is stored as null, which isSocketFlag reads
		// as false.
		while (index >= list.size()) {
			list.add(null);
		}
		list.set(index, value ? Boolean.TRUE : null);
	}

	private char getServicePort() throws IOException {
		// Server and any non-client side use the local port as the service port; a client uses the
		// remote one.
		if (getSocketType() != NetworkConnectionSideType.CLIENT)
			return getLocalPort();
		else
			return getRemotePort();
	}

	private String getServiceName() throws IOException {
		NetworkServiceNameManager serviceManager = getSession()
				.getNetworkServiceNameManager();
		String name;
		// Datagram sockets are looked up as UDP services, all others as TCP, with "<unknown>" when
		// the session has no name for the port.
		if (isDatagramSocket()) {
			name = serviceManager.getUdpServiceName(getServicePort());
		} else {
			name = serviceManager.getTcpServiceName(getServicePort());
		}
		if (name == null)
			name = I18n.___2("<unknown>");
		return name;
	}

	public int getNrOfSyntheticOpenEvents() {
		return initiallyOpenedSocketsCount;
	}

	/**
	 * Reads the next {@link SocketOpenEvent}, {@link SocketBindEvent} or
	 * {@link SocketConnectEvent} that is initially open in this profiling
	 * session. This must be called at the beginning before the first call to
	 * <code>nextPacket()</code> on {@link #reader}.
	 *
	 * @return Returns true if there is another initial socket event.
	 */
	private boolean readNextInitialEvent() {
		// First call only: loads the initial events once. A null array, either none were returned
		// or all have been consumed, ends the prefix from then on.
		if (initiallyOpenedSocketsIndex < 0) {
			assert (initiallyOpenedSockets == null);
			initiallyOpenedSockets = reader.getSocketManager().getEvents();
			initiallyOpenedSocketsIndex = 0;
		}
		assert (initiallyOpenedSocketsIndex >= 0);
		if (initiallyOpenedSockets == null) {
			return false;
		}
		if (initiallyOpenedSocketsIndex >= initiallyOpenedSockets.length) {
			// Setting the array to null also makes isSynthetic stop treating every open event as
			// synthetic.
			initiallyOpenedSockets = null;
			return false;
		}
		Object event = initiallyOpenedSockets[initiallyOpenedSocketsIndex++];
		// Accept is tested before open because an accept event is also stored as an open event;
		// checked the other way round, the open branch would catch it and its addresses would be
		// lost.
		if (event instanceof SocketAcceptEvent) {
			initiallyOpenedSocketsCount++;
			handle((SocketAcceptEvent) event);
		} else if (event instanceof SocketOpenEvent) {
			initiallyOpenedSocketsCount++;
			handle((SocketOpenEvent) event);
		} else if (event instanceof SocketBindEvent) {
			handle((SocketBindEvent) event);
		} else if (event instanceof SocketConnectEvent) {
			handle((SocketConnectEvent) event);
		} else {
			assert (false);
		}
		return true;
	}

	private boolean isSynthetic(SocketOpenEvent event) {
		// True while the initial prefix is being replayed, which includes the last initial event
		// because the array is cleared only on the following call, or for an event with thread
		// index 0 and stack index 0.
		return (initiallyOpenedSockets != null || (event.getThreadIndex() == Character.MIN_VALUE && event
				.getStackTraceIndex() == 0));
	}

	public ProgressReporter getReporter() {
		return reporter;
	}

}
