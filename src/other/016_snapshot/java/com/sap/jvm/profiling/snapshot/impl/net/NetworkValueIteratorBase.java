/*
 * Turns a recorded network trace into a stream of per-event values, one step per socket event, or
 * in a second mode walks a given StackIterator instead. In event mode the ProfilingReader calls
 * back the handle methods, which store the current step's events and keep per-file-descriptor
 * tables of addresses, ports, last read/write end times and a datagram flag. nextOrReadRaw clears
 * the per-step state and first feeds the sockets already open when the trace starts, then the
 * recorded packets. It applies the socket filter and derives socket ids and latencies. Getters
 * then answer from the current events, from the fd tables or, when a connection oracle reader
 * exists, from its per-id connection data, and are meaningful only after a step that returned 0.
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

/**
 * Has two construction modes: the snapshot constructors read events and fill the fd tables, while
 * the StackIterator constructor leaves the reader and tables null and takes stack, operation and
 * progress data from the iterator.
 */
public abstract class NetworkValueIteratorBase<V extends Value<V>> extends
				AbstractValueIterator<V> implements NetworkEventHandler, NetworkEventIterator
{
	private final ProgressReporter reporter;

	// Event reading primitives, only valid if "usesEvents" returned true
	private final ProfilingReader reader;
	/**
	 * Events handled in the current step, one field per kind; nextOrReadRaw nulls all of them
	 * first, so only those set by the handlers for the current packet are non-null, and getters
	 * pick the first non-null one in a fixed order.
	 */
	private SocketOpenEvent currentSocketOpenEvent;
	private SocketBindEvent currentSocketBindEvent;
	private SocketConnectEvent currentSocketConnectEvent;
	private SocketReadEvent currentSocketReadEvent;
	private SocketWriteEvent currentSocketWriteEvent;
	private SocketCloseEvent currentSocketCloseEvent;
	/**
	 * Rebuilt by updateSocketId for each event passed on to the caller.
	 */
	private SocketId currentSocketId;
	//
	private final Map<Long, Long> id2Index;
	/**
	 * Next dense index handed out by updateSocketId; with ids 42, 7, 42 arriving in that order the
	 * indices are 0, 1, 0.
	 */
	private long nextIndex;
	//
	private final List<IpAddress> fd2LocalAddress;
	/**
	 * Tables indexed by file descriptor, pre-filled with 1 << 15 (32768) nulls and grown on
	 * demand; a null entry or a port of 0 means nothing is known for that descriptor.
	 */
	private final List<Character> fd2LocalPort;
	private final List<IpAddress> fd2RemoteAddress;
	private final List<Character> fd2RemotePort;
	/**
	 * End time of the last read or write per descriptor (timestamp plus duration divided by
	 * 1,000,000), consumed by updateLatencies to measure the gap to the next operation in the
	 * other direction.
	 */
	private final List<Long> fd2LastReadTimestamp;
	private final List<Long> fd2LastWriteTimestamp;
	/**
	 * Holds Boolean.TRUE for datagram sockets and null otherwise, so presence alone is the flag.
	 */
	private final List<Boolean> fd2DatagramSocket;
	//
	private long currentReadWriteLatency;
	/**
	 * Latency of this step from the last read to this write and from the last write to this read;
	 * -1 means there is none.
	 */
	private long currentWriteReadLatency;
	private IpAddress currentDirectedRemoteAddress;
	/**
	 * Peer carried by a directed read or write; when set it overrides the oracle and fd tables in
	 * getRemoteAddress and getRemotePort, and a port of 0 counts as unset.
	 */
	private char currentDirectedRemotePort;
	
	// Event reading primitives, only valid if "usesEvents" returned false
	public final StackIterator it;

	// Socket Filter
	private SocketFilter socketFilter;
	
	// Oracle related fields
	private boolean										useOracle					= false;
	/**
	 * Per-socket-id connection data from NetworkConnectionOracle, created lazily in nextOrReadRaw
	 * when a socket filter is set or useOracle is true; every oracle-backed getter and
	 * getSocketType depend on it.
	 */
	private AbstractId2DataOracle.DataReader<NetworkConnectionAndType>	connectionReader	= null;
	/**
	 * Last looked-up entry, reused while consecutive lookups ask for the same id.
	 */
	private AbstractId2DataOracle.Entry<NetworkConnectionAndType>		cachedConnection	= null;

	/**
	 * Returned for the local or remote address when the fd tables have no entry.
	 */
	public final IpAddress								unknownAddress				= IpAddressUtil.getDefaultUnknownAddress();

	private final String								unknownRemoteAddress		= I18n
																							._s("<unconnected>");
	
	/**
	 * Events describing sockets already open when the trace starts; index -1 means the array has
	 * not been fetched yet, and the count tallies the open and accept events among them.
	 */
	private Object[] initiallyOpenedSockets;
	private int initiallyOpenedSocketsIndex=-1;
	private int initiallyOpenedSocketsCount=0;
	
	/**
	 * Registers itself with the reader, so reading a packet dispatches to the handle methods; the
	 * progress work is the reader's packet count.
	 */
	public NetworkValueIteratorBase(NetworkSnapshot snapshot, ResourceName name, ProgressReporter reporter, String message, boolean useOracle)
			throws OperationCanceledException
	{
		super(name, snapshot, reporter);
		this.reader = getEventReader();
		this.socketFilter = NetworkTraceNameExtractor.getSocketFilter(name);
		this.useOracle = useOracle;
		this.reporter = reporter;
		reporter.setWork(message, this.reader.getNrOfPacketsToRead());
		fd2LocalAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[1 << 15]));
		fd2LocalPort = new ArrayList<Character>(Arrays.asList(new Character[1 << 15]));
		fd2RemoteAddress = new ArrayList<IpAddress>(Arrays.asList(new IpAddress[1 << 15]));
		fd2RemotePort = new ArrayList<Character>(Arrays.asList(new Character[1 << 15]));
		fd2LastReadTimestamp = new ArrayList<Long>(Arrays.asList(new Long[1 << 15]));
		fd2LastWriteTimestamp = new ArrayList<Long>(Arrays.asList(new Long[1 << 15]));
		fd2DatagramSocket = new ArrayList<Boolean>(Arrays.asList(new Boolean[1 << 15]));
		id2Index = new HashMap<Long, Long>();
		nextIndex = 0;
		this.reader.registerNetworkEventHandler(this);
		this.it=null;
	}

	/**
	 * Statistic mode: no reader and no fd tables; values come from the given iterator and progress
	 * from nextFromStatistic.
	 */
	protected NetworkValueIteratorBase(StackIterator it, ResourceName name, ProgressReporter reporter)
	{
		super(name, null);
		assert(!usesEvents());
		this.reporter=reporter;
		this.it = it;
		this.fd2LocalAddress=null;
		this.fd2LocalPort=null;
		this.fd2RemoteAddress=null;
		this.fd2RemotePort=null;
		this.fd2LastReadTimestamp=null;
		this.fd2LastWriteTimestamp=null;
		this.fd2DatagramSocket=null;
		this.id2Index=null;
		this.reader=null;
	}

	/**
	 * Resolves the snapshot for the name through its session's resource manager before delegating.
	 */
	public NetworkValueIteratorBase(ResourceName name, ProgressReporter reporter, String message, boolean useOracle) throws OperationCanceledException {
		this((NetworkSnapshotImpl)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message, useOracle);
	}

	@Override
	public int getStackIndex()
	{
		// The iterator, when present, takes precedence; otherwise the first set event in the order
		// read, write, open, bind, connect, close supplies the index, and 0 means none.
		if (it != null)
			return it.getStackIndex();

		if (currentSocketReadEvent != null)
			return currentSocketReadEvent.getStackTraceIndex();
		if (currentSocketWriteEvent != null)
			return currentSocketWriteEvent.getStackTraceIndex();
		if (currentSocketOpenEvent != null)
			return currentSocketOpenEvent.getStackTraceIndex();
		if (currentSocketBindEvent != null)
			return currentSocketBindEvent.getStackTraceIndex();
		if (currentSocketConnectEvent != null)
			return currentSocketConnectEvent.getStackTraceIndex();
		if (currentSocketCloseEvent != null)
			return currentSocketCloseEvent.getStackTraceIndex();

		return 0;
	}

	@Override
	public char getThreadIndex()
	{
		// Uses the same event order as getStackIndex and gives 0 when no event is set.
		if (currentSocketReadEvent != null)
			return currentSocketReadEvent.getThreadIndex();
		if (currentSocketWriteEvent != null)
			return currentSocketWriteEvent.getThreadIndex();
		if (currentSocketOpenEvent != null)
			return currentSocketOpenEvent.getThreadIndex();
		if (currentSocketBindEvent != null)
			return currentSocketBindEvent.getThreadIndex();
		if (currentSocketConnectEvent != null)
			return currentSocketConnectEvent.getThreadIndex();
		if (currentSocketCloseEvent != null)
			return currentSocketCloseEvent.getThreadIndex();

		return 0;
	}

	public long getTimestamp()
	{
		if (currentSocketReadEvent != null)
			return currentSocketReadEvent.getTimeStamp();
		if (currentSocketWriteEvent != null)
			return currentSocketWriteEvent.getTimeStamp();
		if (currentSocketOpenEvent != null)
			return currentSocketOpenEvent.getTimeStamp();
		if (this.currentSocketBindEvent != null)
			return this.currentSocketBindEvent.getTimeStamp();
		if (this.currentSocketConnectEvent != null)
			return this.currentSocketConnectEvent.getTimeStamp();
		if (currentSocketCloseEvent != null)
			return currentSocketCloseEvent.getTimeStamp();
		// -1 marks a step with no event.
		return -1;
	}

	public NetworkOperations getNetworkOperationsValue()
	{
		if (it != null)
			return it.getNetworkOperations();
		// An open counts as 1 only when it is not synthetic, so sockets already open at trace
		// start do not raise the open count; a read and a write each contribute bytes, duration
		// and one operation.
		return new NetworkOperations(currentSocketOpenEvent != null ? (isSynthetic(currentSocketOpenEvent)?0:1) : 0,
				currentSocketCloseEvent != null ? 1 : 0, currentSocketReadEvent != null ? currentSocketReadEvent
						.getNrOfReadBytes() : 0, currentSocketWriteEvent != null ? currentSocketWriteEvent
						.getNrOfWrittenBytes() : 0, currentSocketReadEvent != null ? currentSocketReadEvent.getDuration()
						: 0, currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration() : 0,
				currentSocketReadEvent != null ? 1 : 0, currentSocketWriteEvent != null ? 1 : 0);
	}

	public NetworkDetails getNetworkDetails()
	{
		long fd = getFd();
		// Fields for an absent open or close event are 0 or null; present ones take the thread of
		// the current event.
		return new NetworkDetails(fd,
				// open
				currentSocketOpenEvent != null ? currentSocketOpenEvent.getTimeStamp() : 0,
				(currentSocketOpenEvent != null ? getThreadInfo().getThreadId() : 0),
				currentSocketOpenEvent != null ? getThreadInfo().getNameUTF() : null,
				// close
				currentSocketCloseEvent != null ? currentSocketCloseEvent.getTimeStamp() : 0,
				(currentSocketCloseEvent != null ? getThreadInfo().getThreadId() : 0),
				currentSocketCloseEvent != null ? getThreadInfo().getNameUTF() : null);
	}

	public NetworkOperationsAndDetails getNetworkOperationsAndDetails()
	{
		long fd = getFd();
		return new NetworkOperationsAndDetails(fd,
				// open
				currentSocketOpenEvent != null ? currentSocketOpenEvent.getTimeStamp() : 0,
				(currentSocketOpenEvent != null ? getThreadInfo().getThreadId() : 0),
				currentSocketOpenEvent != null ? getThreadInfo().getNameUTF() : null,
				// close
				currentSocketCloseEvent != null ? currentSocketCloseEvent.getTimeStamp() : 0,
				(currentSocketCloseEvent != null ? getThreadInfo().getThreadId() : 0),
				currentSocketCloseEvent != null ? getThreadInfo().getNameUTF() : null,
				// operations
				currentSocketReadEvent != null ? currentSocketReadEvent.getNrOfReadBytes() : 0,
				currentSocketWriteEvent != null ? currentSocketWriteEvent.getNrOfWrittenBytes() : 0,
				currentSocketReadEvent != null ? currentSocketReadEvent.getDuration() : 0,
				currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration() : 0,
				currentSocketReadEvent != null ? 1 : 0, currentSocketWriteEvent != null ? 1 : 0,
				// latencies
				getNetworkLatencies());
	}

	public NetworkOperationsAndLatencies getNetworkOperationsAndLatencies()
	{
		assert (it == null);
		// Relies on getNetworkLatencies, whose getSocketType call needs the connection oracle
		// reader.
		return new NetworkOperationsAndLatencies(getNetworkOperationsValue(), getNetworkLatencies());
	}

	public NetworkLatencies getNetworkLatencies()
	{
		assert (it == null);
		// Each direction passes the latency three times with a count of 1, or, without a latency,
		// Long.MAX_VALUE, Long.MIN_VALUE, 0 and 0, values that leave a running minimum, maximum
		// and sum unchanged.
		return new NetworkLatencies(
				// Latencies between read and write
				currentReadWriteLatency >= 0 ? currentReadWriteLatency : Long.MAX_VALUE,
				currentReadWriteLatency >= 0 ? currentReadWriteLatency : Long.MIN_VALUE,
				currentReadWriteLatency >= 0 ? currentReadWriteLatency : 0,
				currentReadWriteLatency >= 0 ? 1 : 0,
				// Latencies between write and read
				currentWriteReadLatency >= 0 ? currentWriteReadLatency : Long.MAX_VALUE,
				currentWriteReadLatency >= 0 ? currentWriteReadLatency : Long.MIN_VALUE,
				currentWriteReadLatency >= 0 ? currentWriteReadLatency : 0,
				currentWriteReadLatency >= 0 ? 1 : 0,
				getSocketType() == NetworkConnectionSideType.SERVER
				);
	}

	public NetworkConnection getNetworkConnection() throws IOException
	{
		// The last argument is true for stream sockets, that is, when the datagram flag is not
		// set.
		return new NetworkConnection(getLocalAddress(), getLocalPort(), getRemoteAddress(),
				getRemotePort(), !isDatagramSocket());
	}

	public NetworkService getNetworkService() throws IOException
	{
		return new NetworkService(getServiceName(), getServicePort(), getSocketType(), !isDatagramSocket());
	}

	public NetworkHost getNetworkHost() throws IOException
	{
		HostNameManager hostnameManager = getSession().getHostNameManager();

		IpAddress remoteAddress = getRemoteAddress();
		
		// The name is a known host name if there is one, else the unconnected label for the
		// unknown address, else the textual address.
		UTF8String hostname=hostnameManager.getHostName(remoteAddress);

		String name;
		if (hostname!=null)
			name=hostname.toString();
		else
		{
			if (IpAddressUtil.isUnknown(remoteAddress))
				name=this.unknownRemoteAddress;
			else
			{
				name=remoteAddress.getAddress();
			}
		}
		return new NetworkHost(name, remoteAddress);
	}

	public SocketId getSocketId()
	{
		return this.currentSocketId;
	}

	@Override
	public int getFd() {
		// Priority is open, bind, connect, read, write, close, which differs from getStackIndex;
		// -1 when no event is set.
		if (currentSocketOpenEvent != null)
			return currentSocketOpenEvent.getFd();
		if (currentSocketBindEvent != null)
			return currentSocketBindEvent.getFd();
		if (currentSocketConnectEvent != null)
			return currentSocketConnectEvent.getFd();
		if (currentSocketReadEvent != null)
			return currentSocketReadEvent.getFd();
		if (currentSocketWriteEvent != null)
			return currentSocketWriteEvent.getFd();
		if (currentSocketCloseEvent != null)
			return currentSocketCloseEvent.getFd();
		return -1;
	}
	
	private long getId()
	{
		// Socket id in the same order as getFd, used as key for the oracle reader and for
		// id2Index.
		if (currentSocketOpenEvent != null)
			return currentSocketOpenEvent.getId();
		if (currentSocketBindEvent != null)
			return currentSocketBindEvent.getId();
		if (currentSocketConnectEvent != null)
			return currentSocketConnectEvent.getId();
		if (currentSocketReadEvent != null)
			return currentSocketReadEvent.getId();
		if (currentSocketWriteEvent != null)
			return currentSocketWriteEvent.getId();
		if (currentSocketCloseEvent != null)
			return currentSocketCloseEvent.getId();
		return -1;
	}
	

	@Override
	protected boolean nextFromStatistic() throws OperationCanceledException
	{
		// Step for statistic mode; progress comes from the iterator, and a false report cancels
		// with OperationCanceledException.
		if (it.next())
		{
			if (!reporter.report(it.getProgress()))
				throw new OperationCanceledException();
			return true;
		}
		else
			return false;
	}

	@Override
	public int nextOrReadRaw() throws IOException
	{
		// The oracle reader is fetched once, on the first step, and only when filtering or
		// useOracle needs it.
		if ((socketFilter != null || useOracle) && connectionReader == null)
			connectionReader = NetworkConnectionOracle
					.get(this.getResourceName(), reporter).getReader(getSession());
		// Reset before reading so that getters see only the events and peer the handlers set for
		// this step.
		currentSocketOpenEvent = null;
		currentSocketBindEvent = null;
		currentSocketConnectEvent = null;
		currentSocketReadEvent = null;
		currentSocketWriteEvent = null;
		currentSocketCloseEvent = null;
		currentDirectedRemoteAddress=null;
		currentDirectedRemotePort=0;
		currentReadWriteLatency = -1;
		currentWriteReadLatency = -1;
		try
		{
			// Initial socket events are drained first; only once readNextInitialEvent returns
			// false is a packet read from the trace, and its handler callbacks set the current
			// events.
			if (readNextInitialEvent() || reader.nextPacket() != null)
			{
				if (!reporter.report(reader.getNrOfReadPackets()))
					throw new OperationCanceledException();
				// Packets for which no handler set an event, such as connect failures or trace
				// responses, are skipped with 1.
				if (currentSocketOpenEvent == null && currentSocketReadEvent == null
						&& currentSocketCloseEvent == null && currentSocketWriteEvent == null && currentSocketBindEvent == null && currentSocketConnectEvent == null)
					return 1; // ignore event
				// The filter runs before the id and latency updates, so filtered events take no
				// SocketId index, though their handlers have already updated the fd tables.
				if (!appliesSocketFilter(getFd(), getId()))
					return 1; // ignore event
				// Returning 0 hands the event to the caller with its socket id and latencies in
				// place.
				updateSocketId();
				updateLatencies();
				return 0; // invoke event.
			}
		}
		catch (IOException e)
		{
			// The reader is closed both on a read failure and at the end of the trace, which
			// returns 2.
			reader.close();
			throw e;
		}
		reader.close();
		return 2;
	}

	@Override
	protected ResourceName getDependentForIt()
	{
		return null;
	}

	@Override
	public SocketOpenEvent getSocketOpenEvent()
	{
		return currentSocketOpenEvent;
	}

	@Override
	public SocketBindEvent getSocketBindEvent()
	{
		return this.currentSocketBindEvent;
	}

	@Override
	public SocketConnectEvent getSocketConnectEvent()
	{
		return this.currentSocketConnectEvent;
	}

	@Override
	public SocketReadEvent getSocketReadEvent()
	{
		return currentSocketReadEvent;
	}

	@Override
	public SocketWriteEvent getSocketWriteEvent()
	{
		return currentSocketWriteEvent;
	}

	@Override
	public SocketCloseEvent getSocketCloseEvent()
	{
		return currentSocketCloseEvent;
	}

	public void handle(EnableNetworkTraceResponse response)
	{

	}

	public void handle(DisableNetworkTraceResponse response)
	{

	}

	/**
	 * A descriptor may be reused after a close, so a new open wipes its addresses and pending
	 * timestamps before recording its datagram flag.
	 */
	public void handle(SocketOpenEvent event)
	{
		currentSocketOpenEvent = event;
		removeAddress(event.getFd(), fd2LocalAddress, fd2LocalPort);
		removeAddress(event.getFd(), fd2RemoteAddress, fd2RemotePort);
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		setSocketFlag(event.getFd(), fd2DatagramSocket, event.isDatagramSocket());
	}

	public void handle(SocketBindEvent event)
	{
		this.currentSocketBindEvent = event;
		// A bind records only the local end.
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(), fd2LocalPort, event.getLocalPort());
	}

	public void handle(SocketConnectEvent event)
	{
		this.currentSocketConnectEvent = event;
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(), fd2LocalPort, event.getLocalPort());
		addAddress(event.getFd(), fd2RemoteAddress, event.getRemoteAddress(), fd2RemotePort, event
						.getRemotePort());
	}

	public void handle(SocketConnectFailureEvent event)
	{
	}

	/**
	 * The accept is stored as the step's open event and brings both ends at once; accepted sockets
	 * are always marked as stream sockets.
	 */
	public void handle(SocketAcceptEvent event)
	{
		currentSocketOpenEvent = event;
		addAddress(event.getFd(), fd2LocalAddress, event.getLocalAddress(), fd2LocalPort, event
				.getLocalPort());
		addAddress(event.getFd(), fd2RemoteAddress, event.getRemoteAddress(), fd2RemotePort,
				event.getRemotePort());
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		setSocketFlag(event.getFd(), fd2DatagramSocket, false);
	}

	public void handle(SocketReadEvent event)
	{
		currentSocketReadEvent = event;
		// End of this read, taken by the next write on this descriptor as the start of its
		// read-to-write latency.
		addTimestamp(event.getFd(), fd2LastReadTimestamp, event.getTimeStamp() + event.getDuration()/1000000);
	}

	public void handle(DirectedSocketReadEvent event)
	{
		// A directed read also carries the peer, which holds for this step only because
		// nextOrReadRaw clears it.
		currentSocketReadEvent = event;
		this.currentDirectedRemoteAddress=event.getRemoteAddress();
		this.currentDirectedRemotePort=event.getRemotePort();
		addTimestamp(event.getFd(), fd2LastReadTimestamp, event.getTimeStamp() + event.getDuration()/1000000);
	}

	public void handle(SocketWriteEvent event)
	{
		currentSocketWriteEvent = event;
		// End of this write, taken by the next read on this descriptor as the start of its
		// write-to-read latency.
		addTimestamp(event.getFd(), fd2LastWriteTimestamp, event.getTimeStamp() + event.getDuration()/1000000);
	}

	public void handle(DirectedSocketWriteEvent event)
	{
		currentSocketWriteEvent = event;
		this.currentDirectedRemoteAddress=event.getRemoteAddress();
		this.currentDirectedRemotePort=event.getRemotePort();
		addTimestamp(event.getFd(), fd2LastWriteTimestamp, event.getTimeStamp() + event.getDuration()/1000000);
	}

	public void handle(SocketCloseEvent event)
	{
		currentSocketCloseEvent = event;
		removeAddress(event.getFd(), fd2LocalAddress, fd2LocalPort);
		removeAddress(event.getFd(), fd2RemoteAddress, fd2RemotePort);
		removeTimestamp(event.getFd(), fd2LastReadTimestamp);
		removeTimestamp(event.getFd(), fd2LastWriteTimestamp);
		// The connection is fetched and cached before finished is called on the id, so lookups for
		// this close event are served from cachedConnection instead of the reader.
		if (connectionReader != null) {
			try {
				cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>(event.getId(), connectionReader.getData(event.getId()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			connectionReader.finished(event.getId());
		}
	}

	@Override
	public int getOpenCount() {
		// Synthetic opens count as 0, as in getNetworkOperationsValue.
		return currentSocketOpenEvent != null ? ((isSynthetic(currentSocketOpenEvent))?0:1) : 0;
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
		return currentSocketReadEvent != null ? currentSocketReadEvent
				.getNrOfReadBytes() : 0;
	}

	@Override
	public long getReadTime() {
		return currentSocketReadEvent != null ? currentSocketReadEvent.getDuration()
				: 0;
	}

	@Override
	public long getWriteTime() {
		return currentSocketWriteEvent != null ? currentSocketWriteEvent.getDuration()
				: 0;
	}

	@Override
	public int getNrOfWrittenBytes() {
		return currentSocketWriteEvent != null ? currentSocketWriteEvent
				.getNrOfWrittenBytes() : 0;
	}

	private NetworkConnectionAndType getConnection(long id) throws IOException {
		// One-entry cache keyed by socket id; a different id replaces it with data from the oracle
		// reader.
		if (cachedConnection != null && cachedConnection.getId() == id)
			return cachedConnection.getValue();
		cachedConnection = new AbstractId2DataOracle.Entry<NetworkConnectionAndType>(id, connectionReader.getData(id));
		return cachedConnection.getValue();
	}

	private IpAddress getLocalAddress(int fd, long id) throws IOException
	{
		// With an oracle reader the per-id connection wins over the fd tables.
		if (this.connectionReader!=null){
			return getConnection(id).getConnection().getLocalAddress();
		}
		return getAddress(fd, fd2LocalAddress, unknownAddress);
	}

	@Override
	public IpAddress getLocalAddress() throws IOException
	{
		return getLocalAddress(getFd(), getId());
	}

	private char getLocalPort(int fd, long id) throws IOException
	{
		if (this.connectionReader!=null){
			return getConnection(id).getConnection().getLocalPort();
		}
		return getPort(fd, fd2LocalPort);
	}

	@Override
	public char getLocalPort() throws IOException
	{
		return getLocalPort(getFd(), getId());
	}

	private IpAddress getRemoteAddress(int fd, long id) throws IOException
	{
		// A directed read or write peer overrides both the oracle and the fd table.
		if (currentDirectedRemoteAddress!=null)
			return currentDirectedRemoteAddress;
		if (this.connectionReader!=null){
			return getConnection(id).getConnection().getRemoteAddress();
		}
		return getAddress(fd, fd2RemoteAddress, unknownAddress);
	}

	@Override
	public IpAddress getRemoteAddress() throws IOException {
		return getRemoteAddress(getFd(), getId());
	}

	private char getRemotePort(int fd, long id) throws IOException
	{
		// A port of 0 is taken as no directed port.
		if (this.currentDirectedRemotePort!=0)
			return this.currentDirectedRemotePort;
		if (connectionReader!=null){
			return getConnection(id).getConnection().getRemotePort();
		}
		return getPort(fd, fd2RemotePort);
	}

	@Override
	public char getRemotePort() throws IOException
	{
		return getRemotePort(getFd(), getId());
	}


	@Override
	public NetworkConnectionSideType getSocketType() {
		// Throws IllegalStateException without an oracle reader and wraps read failures in
		// RuntimeException.
		if (connectionReader!=null)
			try {
				return getConnection(getId()).getSide();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		else
			throw new IllegalStateException("Network Oracle missing");
	}


	@Override
	public boolean isDatagramSocket() {
		// Read from the fd table even when the oracle is in use.
		return isSocketFlag(getFd(), fd2DatagramSocket);
	}

	private boolean appliesSocketFilter(int fd, long id) throws IOException
	{
		// A null filter accepts every event without any address lookup; otherwise getSocketType
		// works here because a non-null filter makes nextOrReadRaw create the oracle reader first.
		return socketFilter == null|| socketFilter.applies(getLocalAddress(fd, id), getLocalPort(fd, id), 
				getRemoteAddress(fd, id), getRemotePort(fd, id), 
				!isDatagramSocket(), id,
				getSocketType(), getServiceName());
	}

	/**
	 * Grows both lists with nulls or port 0 up to the index; a negative index makes set throw
	 * IndexOutOfBoundsException.
	 */
	private void addAddress(int index, List<IpAddress> addresses, IpAddress address, List<Character> ports, char port)
	{
		while (index >= addresses.size()) addresses.add(null);
		while (index >= ports.size()) ports.add(Character.valueOf((char)0));
		addresses.set(index, address);
		ports.set(index, port);
	}

	private void removeAddress(int index, List<IpAddress> addresses, List<Character> ports)
	{
		// Negative or out-of-range descriptors are ignored.
		if (index < 0 || index >= addresses.size()) return;
		assert index<ports.size();
		addresses.set(index, null);
		ports.set(index, (char)0);
	}

	private IpAddress getAddress(int index, List<IpAddress> addresses, IpAddress defaultValue)
	{
		// Out-of-range and null entries both yield the default.
		if (index < 0 || index >= addresses.size()) return defaultValue;
		IpAddress result = addresses.get(index);
		if (result == null) result = defaultValue;
		return result;
	}

	private char getPort(int index, List<Character> ports)
	{
		// A missing or out-of-range entry yields port 0.
		if (index < 0 || index >= ports.size()) return 0;
		Character result = ports.get(index);
		if (result == null) result = 0;
		return result;
	}

	private void addTimestamp(int index, List<Long> timestamps, long ts)
	{
		while (index >= timestamps.size()) timestamps.add(null);
		timestamps.set(index, ts);
	}

	private void removeTimestamp(int index, List<Long> timestamps)
	{
		if (index < 0 || index >= timestamps.size()) return;
		timestamps.set(index, null);
	}

	private long getTimestamp(int index, List<Long> timestamps, long defaultValue)
	{
		if (index < 0 || index >= timestamps.size()) return defaultValue;
		Long result = timestamps.get(index);
		if (result == null) result = defaultValue;
		return result;
	}

	private void updateSocketId()
	{
		// Known ids keep their first index; new ids take nextIndex.
		long id = getId();
		Long indexObj=id2Index.get(id);
		if (indexObj==null) {
			indexObj=Long.valueOf(nextIndex++);
			id2Index.put(id, indexObj);
		}
		long index=indexObj;
		currentSocketId = new SocketId(id, index);
	}

	private void updateLatencies()
	{
		// A read consumes the last write's end time on its descriptor, so only the first read
		// after a write gets a write-to-read latency; a write at 100 with duration 5,000,000
		// stores 105, a read at 112 yields 7, and a read at 103 yields 0 through the clamp.
		if (currentSocketReadEvent != null)
		{
			long writeTs = getTimestamp(currentSocketReadEvent.getFd(), fd2LastWriteTimestamp, Long.MIN_VALUE);
			if (writeTs != Long.MIN_VALUE) currentWriteReadLatency = Math.max(0, currentSocketReadEvent.getTimeStamp() - writeTs);
			removeTimestamp(currentSocketReadEvent.getFd(), fd2LastWriteTimestamp);
		}
		// Mirrors the read case: a write consumes the last read's end time, so only the first
		// write after a read gets a read-to-write latency.
		if (currentSocketWriteEvent != null)
		{
			long readTs = getTimestamp(currentSocketWriteEvent.getFd(), fd2LastReadTimestamp, Long.MIN_VALUE);
			if (readTs != Long.MIN_VALUE) currentReadWriteLatency = Math.max(0, currentSocketWriteEvent.getTimeStamp() - readTs);
			removeTimestamp(currentSocketWriteEvent.getFd(), fd2LastReadTimestamp);
		}
	}

	private boolean isSocketFlag(int index, List<Boolean> list) {
		if (index < 0 || index >= list.size()) return false;
		return list.get(index) != null;
	}

	private void setSocketFlag(int index, List<Boolean> list, boolean value) {
		while (index >= list.size()) list.add(null);
		// Stores TRUE or null, never FALSE.
		list.set(index, value ? Boolean.TRUE : null);
	}

	private char getServicePort() throws IOException {
		// Any side other than CLIENT uses the local port as the service port; a client uses the
		// remote one.
		if (getSocketType() != NetworkConnectionSideType.CLIENT) return getLocalPort();
		else return getRemotePort();
	}

	private String getServiceName() throws IOException {
		NetworkServiceNameManager serviceManager = getSession().getNetworkServiceNameManager();
		String name;
		// The UDP or TCP name table is chosen by the datagram flag, and an unresolved port gives
		// the unknown label.
		if (isDatagramSocket()) name = serviceManager.getUdpServiceName(getServicePort());
		else name = serviceManager.getTcpServiceName(getServicePort());
		if (name == null) {
			name = I18n._s("<unknown>");
		}
		return name;
	}

	public int getNrOfSyntheticOpenEvents()
	{
		return this.initiallyOpenedSocketsCount;
	}

	private boolean readNextInitialEvent()
	{
		boolean result=false;
		// On the first call the initial events are fetched from the reader's socket manager; from
		// then on the index is at least 0.
		if (initiallyOpenedSocketsIndex<0){
			assert(initiallyOpenedSockets==null);
			this.initiallyOpenedSockets=reader.getSocketManager().getEvents();
			initiallyOpenedSocketsIndex=0;
		}
		assert(initiallyOpenedSocketsIndex>=0);
		if (this.initiallyOpenedSockets==null)
		{
			result=false;
		}
		else if (this.initiallyOpenedSocketsIndex>=this.initiallyOpenedSockets.length)
		{
			// Clearing the array at the end marks the initial phase as over, which isSynthetic
			// reads, and makes later calls return false at once.
			initiallyOpenedSockets=null;
			result=false;
		}
		else 
		{
			Object event = this.initiallyOpenedSockets[this.initiallyOpenedSocketsIndex++];
			// Accept is tested before open because a SocketAcceptEvent is also a SocketOpenEvent;
			// reversed, accepts would be handled as plain opens without their addresses.
			if (event instanceof SocketAcceptEvent)
			{
				this.initiallyOpenedSocketsCount++;
				this.handle((SocketAcceptEvent)event);
			}
			else if (event instanceof SocketOpenEvent)
			{
				this.initiallyOpenedSocketsCount++;
				this.handle((SocketOpenEvent) event);
			}
			else if (event instanceof SocketBindEvent)
				this.handle((SocketBindEvent)event);
			else if (event instanceof SocketConnectEvent)
				this.handle((SocketConnectEvent)event);
			else 
				assert (false);
			result=true;
		}
		return result;
	}

	private boolean isSynthetic(SocketOpenEvent event) {
		// An open is synthetic while the initial array is still being read, or when its thread and
		// stack indices are both 0.
		return this.initiallyOpenedSockets!=null || (event.getThreadIndex()==0 && event.getStackTraceIndex()==0);
	}
	
	@Override
	public ProgressReporter	getReporter() {
		return reporter;
	}
}
