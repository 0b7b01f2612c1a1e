/*
 * Builds, and reads back, an on-disk cache that maps each socket id to its network connection and
 * to the side it plays: server, client or unconnected. get derives one resource name per snapshot
 * and asks the resource manager for this oracle under it. The creator replays socket events in
 * order. Open and bind events stage an unconnected entry in a map. Accept and connect events write
 * a finished entry at once, and a close event writes whatever is still staged for that id.
 * writeData and readData share one field layout, and the additional reader feeds the socket
 * manager's buffered events to the base class.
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

/**
 * The oracle for network connections.
 */
final public class NetworkConnectionOracle extends AbstractId2DataOracle<NetworkConnectionAndType> {

  /**
   * The names of the temporary index and data files, handed to the base class.
   */
  private static final String TEMPORARY_INDEX_FILE = "network_connection_index"; //$NON-NLS-1$
  private static final String TEMPORARY_DATA_FILE = "network_connection_data"; //$NON-NLS-1$

  /**
   * Used only by create to build a new oracle with the caching reading policy; the public
   * constructor instead starts from an existing resource reader.
   */
  private NetworkConnectionOracle(final ResourceName resourceName,
                                  final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, TEMPORARY_INDEX_FILE, TEMPORARY_DATA_FILE, ReadingPolicy.CACHING_READER);
  }

  public NetworkConnectionOracle(final ResourceReader reader,
                                 final ResourceName resourceName,
                                 final ProgressReporter progressReporter) throws IOException {
    super(reader, resourceName, progressReporter, TEMPORARY_INDEX_FILE, TEMPORARY_DATA_FILE);
  }

  /**
   * This method returns the oracle based on all network I/O events associated with the specified network trace snapshot.
   * @param resourceName A resource name
   * @param progressReporter A progress reporter
   * @return The oracle
   * @throws IOException
   */
  public static NetworkConnectionOracle get(final ResourceName resourceName,
                                            final ProgressReporter progressReporter) throws IOException {
    // The snapshot's own name is used, not resourceName, so every resource derived from the same
    // snapshot maps to the same oracle name.
    final SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(resourceName.getSession());
    final Snapshot snapshot = resourceManager.getSnapshot(resourceName);
    final ResourceName snapshotName = snapshot.asResourceName();
    final ResourceNameElement[] elements = snapshotName.getElements();
    // Assumes the snapshot name has at least one element.
    ResourceName networkConnectionName = resourceName.getResourceManager().createResourceName(elements[0]);
    // Copies elements up to and including the first SnapshotEndTag and drops anything after it.
    // For elements [A, B, End, C] this yields [A, B, End], to which CreateNetworkConnectionOracle
    // is then appended.
    for (int i = 1; i < elements.length; ++i) {
      networkConnectionName = networkConnectionName.addElement(elements[i]);
      if (elements[i] instanceof SnapshotEndTag) {
        break;
      }
    }
    networkConnectionName = networkConnectionName.addElement(new Elements.CreateNetworkConnectionOracle());
    // The cast relies on the resource manager returning a NetworkConnectionOracle for a name that
    // ends in CreateNetworkConnectionOracle.
    return (NetworkConnectionOracle) resourceName.getResourceManager().get(networkConnectionName, progressReporter);
  }

  /**
   * Creates a {@link NetworkConnectionOracle}.
   * @param resourceName A resource name
   * @param progressReporter A progress reporter
   * @return The oracle
   * @throws IOException
   */
  public static NetworkConnectionOracle create(final ResourceName resourceName,
                                               final ProgressReporter progressReporter) throws IOException {
    return new NetworkConnectionOracle(resourceName, progressReporter);
  }

  @Override
  protected void writeData(final ResourceWriter resourceWriter,
                           final Entry<NetworkConnectionAndType> entry) throws IOException {
    // The field order is id, local address, local port, remote address, remote port, stream flag,
    // side. readData must consume the fields in exactly this order.
    resourceWriter.writeInt64(entry.getId());
    IpAddressUtil.write(resourceWriter, entry.getValue().getConnection().getLocalAddress());
    resourceWriter.writeUint16(entry.getValue().getConnection().getLocalPort());
    IpAddressUtil.write(resourceWriter, entry.getValue().getConnection().getRemoteAddress());
    resourceWriter.writeUint16(entry.getValue().getConnection().getRemotePort());
    resourceWriter.writeBoolean(entry.getValue().getConnection().isStreamSocket());
    resourceWriter.writeInt8(entry.getValue().getSide().getValue());
  }

  @Override
  protected Entry<NetworkConnectionAndType> readData(final InputStreamResourceReader reader) throws IOException {
    final long id = reader.readInt64();
    final IpAddress localAddress = IpAddressUtil.read(reader);
    // Ports travel as unsigned 16-bit values held in a char, covering 0 to 65535.
    final char localPort = reader.readUint16();
    final IpAddress remoteAddress = IpAddressUtil.read(reader);
    final char remotePort = reader.readUint16();
    final boolean isStreamSocket = reader.readBoolean();
    // The side was written as its int8 value and is mapped back through
    // NetworkConnectionSideType.get.
    final int sideType = reader.readInt8();
    return new Entry<NetworkConnectionAndType>(id, new NetworkConnectionAndType(
        new NetworkConnection(localAddress, localPort, remoteAddress, remotePort, isStreamSocket),
        NetworkConnectionSideType.get(sideType)));
  }

  @Override
  protected Creator getCreator(final OutputStreamResourceWriter writer,
                               final LongWriteRandomAccessFile index) {
    return new Creator(writer, index) {
      // Holds entries for sockets that have been opened or bound but not yet accepted, connected
      // or closed, keyed by socket id.
      private final Map<Long, Entry<NetworkConnectionAndType>> id2Entry
        = new HashMap<Long, AbstractId2DataOracle.Entry<NetworkConnectionAndType>>();
      // Remembers the stream/datagram flag from each open event so that later bind and connect
      // events, which do not carry it, can fill it in.
      private final Map<Long, Boolean> streamSockets = new HashMap<Long, Boolean>();

      @Override
      protected void finishImpl(final long eventId) throws IOException {
        // Writes the entry still staged for this id, value first and then index, in the same order
        // as every branch of handleImpl.
        final Entry<NetworkConnectionAndType> entry = id2Entry.get(eventId);
        writeValue(entry);
        writeIndex(eventId);
      }

      @Override
      protected void handleImpl(final ProfilingPacket packet) throws IOException {
        if (packet instanceof SocketAcceptEvent) {
          final SocketAcceptEvent event = (SocketAcceptEvent) packet;
          // Removing any staged entry keeps a later close for this id from writing a second
          // record. Accepted connections are always recorded as stream sockets on the SERVER side.
          assert id2Entry.get(event.getId()) == null;
          id2Entry.remove(event.getId());
          writeValue(new Entry<NetworkConnectionAndType>(event.getId(), new NetworkConnectionAndType(
              new NetworkConnection(event.getLocalAddress(),
                                    event.getLocalPort(),
                                    event.getRemoteAddress(),
                                    event.getRemotePort(),
                                    true),
              NetworkConnectionSideType.SERVER)));
          writeIndex(event.getId());
        } else if (packet instanceof SocketOpenEvent) {
          final SocketOpenEvent event = (SocketOpenEvent) packet;
          assert streamSockets.get(event.getId()) == null;
          streamSockets.put(event.getId(), event.isStreamSocket());
          assert id2Entry.get(event.getId()) == null;
          // Stages a placeholder that uses the unknown address on both ends with port 0. It stays
          // UNCONNECTED until a bind, connect or close event arrives.
          id2Entry.put(
              event.getId(),
              new Entry<NetworkConnectionAndType>(event.getId(), new NetworkConnectionAndType(
                  new NetworkConnection(IpAddressUtil.getUnknownAddress(event), (char) 0,
                                        IpAddressUtil.getUnknownAddress(event), (char) 0,
                                        event.isStreamSocket()),
                  NetworkConnectionSideType.UNCONNECTED)));
          // Only a dummy index is created here, because no value is written until the socket's
          // fate is known.
          createDummyIndex(event.getId());
        } else if (packet instanceof SocketBindEvent) {
          final SocketBindEvent event = (SocketBindEvent) packet;
          assert id2Entry.get(event.getId()) == null
              || id2Entry.get(event.getId()).getId() == event.getId();
          // If no open event was seen for this id, the flag is null. The socket then defaults to
          // stream, and the warning below records the case with a stack trace.
          final Boolean isStream = streamSockets.get(event.getId());
          // Replaces the staged entry so that the local address and port are now known; the remote
          // side is still unknown.
          id2Entry.put(
              event.getId(),
              new Entry<NetworkConnectionAndType>(event.getId(), new NetworkConnectionAndType(
                  new NetworkConnection(event.getLocalAddress(),
                                        event.getLocalPort(),
                                        IpAddressUtil.getUnknownAddress(event),
                                        (char) 0,
                                        isStream != null ? isStream : true),
                  NetworkConnectionSideType.UNCONNECTED)));
          if (isStream == null) {
            Trace.warn("Stream/datagram property missing for socket with file descriptor " + event.getFd() //$NON-NLS-1$
                + " (id=" + event.getId() + ")", new Exception());
          }
        } else if (packet instanceof SocketConnectEvent) {
          final SocketConnectEvent event = (SocketConnectEvent) packet;
          final Boolean isStream = streamSockets.get(event.getId());
          // A connect writes a finished CLIENT record with both endpoints immediately.
          writeValue(new Entry<NetworkConnectionAndType>(event.getId(), new NetworkConnectionAndType(
              new NetworkConnection(event.getLocalAddress(),
                                    event.getLocalPort(),
                                    event.getRemoteAddress(),
                                    event.getRemotePort(),
                                    isStream != null ? isStream : true),
              NetworkConnectionSideType.CLIENT)));
          assert id2Entry.get(event.getId()) == null
              || id2Entry.get(event.getId()).getId() == event.getId();
          // Drops the staged open or bind entry so that the close event writes nothing further for
          // this id.
          id2Entry.remove(event.getId());
          writeIndex(event.getId());
          if (isStream == null) {
            Trace.warn("Stream/datagram property missing for socket with file descriptor " + event.getFd() //$NON-NLS-1$
                + " (id=" + event.getId() + ")", new Exception());
          }
        } else if (packet instanceof SocketCloseEvent) {
          final SocketCloseEvent event = (SocketCloseEvent) packet;
          // Only sockets that were never accepted or connected still have a staged entry, so only
          // they are written here, as UNCONNECTED.
          final Entry<NetworkConnectionAndType> connection = id2Entry.remove(event.getId());
          assert connection == null || connection.getId() == event.getId();
          if (connection != null) {
            writeValue(connection);
            writeIndex(connection.getId());
          }
          // Clears the flag so that a reused id starts without a stale stream/datagram value.
          streamSockets.remove(event.getId());
        }
      }

      @Override
      protected void prepareForFinish() {
        // No op.
      }
    };
  }

  @Override
  protected AdditionalPacketReader getAdditionalReader(final ProfilingReader reader) {
    return new AdditionalPacketReader() {
      // The socket manager's event array is captured once, when this reader is created.
      private Object[] events = reader.getSocketManager().getEvents();
      private int index = 0;

      @Override
      public ProfilingPacket next() throws IOException {
        // Returns null once the array is exhausted, which marks the end of the additional packets.
        if (index >= events.length) {
          return null;
        }
        return (ProfilingPacket) events[index++];
      }
    };
  }

  @Override
  protected String[] getMessages() {
    return new String[] {
        I18n.___2("Creating data cache ordered by identifiers ... (<%> %)"),
        I18n.___2("Reading data cache ordered by identifiers ... (<%> %)"),
        I18n.___2("Writing data cache ordered by identifiers ... (<%> %)")
    };
  }

}
