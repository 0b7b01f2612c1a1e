/*
 * Computes and stores a socket filter that selects the sockets still open at the end of a
 * snapshot. create walks the parent's network events, keeping each open event keyed by socket id
 * and removing it when a close event for that id appears; the survivors become a FilterBySocketId.
 * The reading constructor and write share one layout: the version, then the filter element.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.OpenSocketFilter;

import java.io.IOException;
import java.util.HashMap;

/**
 * This class represents a socket filter based on all open sockets within a snapshot.
 */
public class OpenSocketFilterImpl extends AbstractResource implements OpenSocketFilter {

  /**
   * readVersion is called with this value as both bounds, so only data carrying exactly this
   * version is accepted.
   */
  private static final int VERSION = 0;

  private FilterBySocketId filterElement;

  /**
   * Constructor.
   *
   * @param resourceReader The resource reader corresponding to the filter.
   * @param name The corresponding resource name
   * @param progressReporter A progress reporter
   * @throws IOException If an IO error occurs
   */
  public OpenSocketFilterImpl(final ResourceReader resourceReader,
                              final ResourceName name,
                              final ProgressReporter progressReporter) throws IOException {
    super(name);
    resourceReader.readVersion(VERSION, VERSION);
    this.filterElement = new FilterBySocketId(resourceReader);
  }

  private OpenSocketFilterImpl(final FilterBySocketId filterElement, final ResourceName name) {
    super(name);
    this.filterElement = filterElement;
  }

  public static OpenSocketFilterImpl create(final ResourceName parentName, final ProgressReporter progressReporter) throws IOException, OperationCanceledException {

    final NetworkValueIterator it = new NetworkValueIterator(parentName, progressReporter, I18n.___2("Searching for open sockets ... (<%> %)"));

    final HashMap<Long, SocketOpenEvent> openSockets = new HashMap<Long, SocketOpenEvent>();

    // The open event of each step is handled before its close event, so a step carrying both for
    // one id leaves that id out. A repeated open for the same id replaces the earlier event.
    while (it.next()) {
      final SocketOpenEvent socketOpenEvent = it.getSocketOpenEvent();
      if (socketOpenEvent != null) {
        openSockets.put(socketOpenEvent.getId(), socketOpenEvent);
      }

      final SocketCloseEvent socketCloseEvent = it.getSocketCloseEvent();
      if (socketCloseEvent != null) {
        openSockets.remove(socketCloseEvent.getId());
      }
    }

    // Three parallel arrays of equal length. If no socket is left open, all three are empty.
    final long[] socketIds = new long[openSockets.size()];
    final long[] fds = new long[openSockets.size()];
    final long[] contIndex = new long[openSockets.size()];

    int i = 0;
    // The order follows HashMap iteration, not id order, and contIndex is just the position. For
    // example, two open sockets with ids 9 and 7 might give socketIds {7, 9} and contIndex {0, 1}.
    for (final SocketOpenEvent openEvent : openSockets.values()) {
      socketIds[i] = openEvent.getId();
      fds[i] = openEvent.getFd();
      contIndex[i] = i;
      i++;
    }

    return new OpenSocketFilterImpl(new FilterBySocketId(socketIds, contIndex, fds),
        parentName);
  }

  @Override
  public ResourceName[] getDependents() {
    return null;
  }

  @Override
  public boolean isModifiable() {
    return false;
  }

  @Override
  public SocketFilter getFilter() {
    return filterElement.getFilter();
  }

  @Override
  public long calculateWriteWork() {
    // Reports no write work, so writing advances no progress.
    return 0;
  }

  @Override
  public void write(final ResourceWriter resourceWriter, final ProgressReporter progressReporter) throws IOException {
    resourceWriter.writeVersion(VERSION);
    filterElement.write(resourceWriter);
  }

}
