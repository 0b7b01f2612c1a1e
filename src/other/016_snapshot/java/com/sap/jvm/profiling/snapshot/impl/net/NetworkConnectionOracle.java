/*
 * Builds and reads a per-snapshot table that maps each socket id to its endpoints, its stream or
 * datagram kind and its side (server, client or unconnected), as an AbstractId2DataOracle backed
 * by temporary index and data files. get finds the single oracle of a snapshot through the
 * resource manager, and create constructs one with the caching reading policy. While the table is
 * built, profiling packets plus the socket manager's extra events from getAdditionalReader go to
 * the Creator from getCreator. That Creator writes accept and connect entries at once and keeps
 * open and bind data pending until a close or finishImpl writes it.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.net.event.SocketAcceptEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.resource.InputStreamResourceReader;
import com.sap.jvm.profiling.resource.OutputStreamResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.impl.util.LongWriteRandomAccessFile;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class NetworkConnectionOracle extends AbstractId2DataOracle<NetworkConnectionAndType> {

  /**
   * Names for the superclass's temporary index and data files; both constructors pass the same
   * pair.
   */
  private static final String TEMPORARY_INDEX_FILE = "network_connection_index";
  private static final String TEMPORARY_DATA_FILE = "network_connection_data";

  /**
   * Used only by create, and reads with ReadingPolicy.CACHING_READER.
   */
  private NetworkConnectionOracle(ResourceName name, ProgressReporter progress) throws IOException {
    super(name, progress, TEMPORARY_INDEX_FILE, TEMPORARY_DATA_FILE, ReadingPolicy.CACHING_READER);
  }

  /**
   * Takes a ResourceReader instead of a reading policy and passes the same temporary file names.
   */
  public NetworkConnectionOracle(ResourceReader inputStreamFactory, ResourceName oracleName, ProgressReporter progress) throws IOException {
    super(inputStreamFactory, oracleName, progress, TEMPORARY_INDEX_FILE, TEMPORARY_DATA_FILE);
  }

  /**
   * Looks up the snapshot through the session's SnapshotResourceManager and rebuilds its resource
   * name up to and including the first SnapshotEndTag. It then appends a
   * CreateNetworkConnectionOracle element and asks the resource manager for that resource.
   * Example: snapshot elements [S, A, End, B] give S/A/End plus the oracle element, so every name
   * with that prefix reaches the same oracle.
   */
  public static NetworkConnectionOracle get(ResourceName name, ProgressReporter progress) throws IOException {

    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());

    Snapshot snapshot = manager.getSnapshot(name);
    ResourceName snapshotName = snapshot.asResourceName();

    ResourceNameElement[] elements = snapshotName.getElements();
    // elements[0] is read unconditionally, so the snapshot name needs at least one element.
    ResourceName baseName = name.getResourceManager().createResourceName(elements[0]);

    for (int i = 1; i < elements.length; i++) {
      baseName = baseName.addElement(elements[i]);
      // The end tag is added before the break, so it stays in the base name and only the elements
      // after it are dropped. Without any SnapshotEndTag the whole name is kept.
      if (elements[i] instanceof SnapshotEndTag) {
        break;
      }
    }

    ResourceName oracleName = baseName.addElement(new Elements.CreateNetworkConnectionOracle());
    return (NetworkConnectionOracle)name.getResourceManager().get(oracleName, progress);
  }

  public static NetworkConnectionOracle create(ResourceName oracleName, ProgressReporter progress) throws IOException {
    return new NetworkConnectionOracle(oracleName, progress);
  }

  /**
   * Record layout, in this order: int64 id, local IpAddress, uint16 local port, remote IpAddress,
   * uint16 remote port, boolean stream flag, int8 side value. readData must read the same fields
   * in the same order, or every later record is misread.
   */
  @Override
  protected void writeData(ResourceWriter output, Entry<NetworkConnectionAndType> entry) throws IOException {
    output.writeInt64(entry.getId());
    IpAddressUtil.write(output, entry.getValue().getConnection().getLocalAddress());
    output.writeUint16(entry.getValue().getConnection().getLocalPort());
    IpAddressUtil.write(output, entry.getValue().getConnection().getRemoteAddress());
    output.writeUint16(entry.getValue().getConnection().getRemotePort());
    output.writeBoolean(entry.getValue().getConnection().isStreamSocket());
    output.writeInt8(entry.getValue().getSide().getValue());
  }

  @Override
  protected Entry<NetworkConnectionAndType> readData(InputStreamResourceReader reader) throws IOException {

    long socketId = reader.readInt64();
    IpAddress localIpAddress = IpAddressUtil.read(reader);
    // readUint16 yields a char, which matches the char ports that NetworkConnection takes.
    char localPort = reader.readUint16();
    IpAddress peerIpAddress = IpAddressUtil.read(reader);
    char peerPort = reader.readUint16();
    boolean streamSocket = reader.readBoolean();
    // NetworkConnectionSideType.get turns the int8 written from getSide().getValue() back into the
    // side.
    int typeValue = reader.readInt8();

    return new Entry<>(socketId, new NetworkConnectionAndType(new NetworkConnection(localIpAddress, localPort, peerIpAddress, peerPort, streamSocket), NetworkConnectionSideType.get(typeValue)));
  }

  /**
   * The Creator keeps two maps keyed by socket id. id2Entry holds entries that have not been
   * written yet, and streamSockets holds the stream flag from the open event until the socket is
   * closed.
   */
  @Override
  protected Creator getCreator(OutputStreamResourceWriter output, LongWriteRandomAccessFile randomAccessFile) {
    return new Creator(output, randomAccessFile) {

      private Map<Long, Entry<NetworkConnectionAndType>> id2Entry = new HashMap<>();
      private Map<Long, Boolean> streamSockets = new HashMap<>();

      @Override
      protected void handleImpl(ProfilingPacket event) throws IOException {

        // An accepted socket is the server side of a stream connection, so its entry is written at
        // once with both endpoints and the stream flag set to true.
        if (event instanceof SocketAcceptEvent) {
          SocketAcceptEvent socketAcceptEvent = (SocketAcceptEvent)event;

          assert id2Entry.get(socketAcceptEvent.getId()) == null;
          // The remove runs even when assertions are disabled, so no pending entry is left to be
          // written again on close.
          id2Entry.remove(socketAcceptEvent.getId());
          writeValue(new Entry<>(socketAcceptEvent.getId(), new NetworkConnectionAndType(new NetworkConnection(socketAcceptEvent.getLocalAddress(), socketAcceptEvent.getLocalPort(), socketAcceptEvent.getRemoteAddress(),
              socketAcceptEvent.getRemotePort(), true), NetworkConnectionSideType.SERVER)));
          writeIndex(socketAcceptEvent.getId());

        } else if (event instanceof SocketOpenEvent) {

          SocketOpenEvent socketOpenEvent = (SocketOpenEvent)event;

          assert streamSockets.get(socketOpenEvent.getId()) == null;
          // Later bind and connect events read the stream flag from this map.
          streamSockets.put(socketOpenEvent.getId(), socketOpenEvent.isStreamSocket());

          assert id2Entry.get(socketOpenEvent.getId()) == null;
          // Until a bind or connect arrives, the socket is held as UNCONNECTED, with unknown
          // addresses from IpAddressUtil and port 0.
          id2Entry.put(socketOpenEvent.getId(), new Entry<>(socketOpenEvent.getId(),
              new NetworkConnectionAndType(new NetworkConnection(IpAddressUtil.getUnknownAddress(socketOpenEvent), (char)0, IpAddressUtil.getUnknownAddress(socketOpenEvent), (char)0, socketOpenEvent.isStreamSocket()),
                  NetworkConnectionSideType.UNCONNECTED)));

          // Only createDummyIndex is called here, because nothing has been written yet. writeIndex
          // follows once a connect, close or finishImpl writes the entry.
          createDummyIndex(socketOpenEvent.getId());

        } else if (event instanceof SocketBindEvent) {

          SocketBindEvent socketBindEvent = (SocketBindEvent)event;

          assert id2Entry.get(socketBindEvent.getId()) == null || (id2Entry.get(socketBindEvent.getId()).getId() == socketBindEvent.getId());
          // A bind only replaces the pending entry with its local address and port; nothing is
          // written, so a later connect or close decides what is stored. Without an earlier open
          // event, the socket is taken as a stream socket and a warning is traced.
          Boolean isStreamSocket = streamSockets.get(socketBindEvent.getId());
          id2Entry.put(socketBindEvent.getId(), new Entry<>(socketBindEvent.getId(),
              new NetworkConnectionAndType(
                  new NetworkConnection(socketBindEvent.getLocalAddress(), socketBindEvent.getLocalPort(), IpAddressUtil.getUnknownAddress(socketBindEvent), (char)0, (isStreamSocket != null) ? isStreamSocket : true),
                  NetworkConnectionSideType.UNCONNECTED)));

          if (isStreamSocket == null) {
            Trace.warn(() -> "Stream/datagram property missing for socket with file descriptor " + socketBindEvent.getFd() + " (id=" + socketBindEvent.getId() + ")");
          }

        } else if (event instanceof SocketConnectEvent) {

          SocketConnectEvent socketConnectEvent = (SocketConnectEvent)event;

          Boolean isStreamSocket = streamSockets.get(socketConnectEvent.getId());
          // A connect marks the client side and writes the entry at once with both endpoints,
          // replacing whatever open or bind had stored. The stream flag falls back to true when no
          // open event was seen.
          writeValue(new Entry<>(socketConnectEvent.getId(), new NetworkConnectionAndType(new NetworkConnection(socketConnectEvent.getLocalAddress(), socketConnectEvent.getLocalPort(), socketConnectEvent.getRemoteAddress(),
              socketConnectEvent.getRemotePort(), (isStreamSocket != null) ? isStreamSocket : true), NetworkConnectionSideType.CLIENT)));

          assert id2Entry.get(socketConnectEvent.getId()) == null || (id2Entry.get(socketConnectEvent.getId()).getId() == socketConnectEvent.getId());
          // Dropping the pending entry stops a later close from writing a second entry for this
          // id.
          id2Entry.remove(socketConnectEvent.getId());
          writeIndex(socketConnectEvent.getId());

          if (isStreamSocket == null) {
            Trace.warn(() -> "Stream/datagram property missing for socket with file descriptor " + socketConnectEvent.getFd() + " (id=" + socketConnectEvent.getId() + ")");
          }

        } else if (event instanceof SocketCloseEvent) {

          SocketCloseEvent socketCloseEvent = (SocketCloseEvent)event;

          // Only sockets still pending, meaning opened or bound but never accepted or connected,
          // are written on close. They keep their UNCONNECTED side; accepted and connected sockets
          // were already written.
          Entry<NetworkConnectionAndType> networkConnection = id2Entry.remove(socketCloseEvent.getId());
          assert networkConnection == null || networkConnection.getId() == socketCloseEvent.getId();
          if (networkConnection != null) {
            writeValue(networkConnection);
            writeIndex(networkConnection.getId());
          }

          // The stream flag is dropped on every close, so an id that is reused needs a new open
          // event to carry its flag.
          streamSockets.remove(socketCloseEvent.getId());
        }
      }

      @Override
      protected void finishImpl(long id) throws IOException {

        // Writes the pending entry for id, read with get, together with its index; the entry stays
        // in id2Entry.
        Entry<NetworkConnectionAndType> value = id2Entry.get(id);
        writeValue(value);
        writeIndex(id);
      }

      @Override
      protected void prepareForFinish() {
        // nothing
      }
    };
  }

  @Override
  protected AdditionalPacketReader getAdditionalReader(ProfilingReader reader) {
    // Feeds the socket manager's events to the Creator as extra packets. next returns them in
    // array order, each cast to ProfilingPacket, and returns null once all have been handed out.
    return new AdditionalPacketReader() {

      private Object[] events = reader.getSocketManager().getEvents();
      private int index = 0;

      @Override
      public ProfilingPacket next() throws IOException {
        if (index >= events.length) {
          return null;
        }

        return (ProfilingPacket)events[index++];
      }

    };
  }

  @Override
  protected String[] getMessages() {
    // Three progress texts whose wording covers creating, reading and writing the id-ordered data
    // cache.
    return new String[] { I18n._s("Creating data cache ordered by identifiers ... (<%> %)"), I18n._s("Reading data cache ordered by identifiers ... (<%> %)"), I18n._s("Writing data cache ordered by identifiers ... (<%> %)") };
  }
}
