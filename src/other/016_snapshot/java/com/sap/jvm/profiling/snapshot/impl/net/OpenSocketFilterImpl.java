/*
 * Builds and stores a socket filter that selects the sockets opened but not closed within a
 * resource. create replays the network events in order and tracks open sockets by id. It then
 * packs the remaining sockets into a FilterBySocketId. The reader constructor restores that
 * element after a version check. write stores the version followed by the element, which is the
 * order the reader expects.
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

public class OpenSocketFilterImpl extends AbstractResource  implements OpenSocketFilter {
  
  /**
   * Format version written by write. Since the reader constructor passes it as both bounds, it is
   * also the only version accepted on read.
   */
  private static final int VERSION = 0;
  
  private FilterBySocketId filterElement;
  
  public OpenSocketFilterImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
    super(name);
    reader.readVersion(VERSION, VERSION);
    this.filterElement = new FilterBySocketId(reader);
  }
  
  private OpenSocketFilterImpl(FilterBySocketId filterElement, ResourceName name) {
    super(name);
    this.filterElement = filterElement;
  }

  public static OpenSocketFilterImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException, OperationCanceledException {
    final NetworkValueIterator it = 
      new NetworkValueIterator(name, reporter, I18n._s("Searching for open sockets ... (<%> %)"));
    final HashMap<Long, SocketOpenEvent> openSockets = new HashMap<Long, SocketOpenEvent>();
    // The open event is handled before the close event of the same step, so a step carrying both
    // for one id leaves that socket out. A close with no earlier open changes nothing. An id
    // opened again keeps only its latest open event.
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
    long[] socketIds = new long[openSockets.size()];
    long[] fds = new long[openSockets.size()];
    long[] contIndex = new long[openSockets.size()];
    int i = 0;
    // Values come in HashMap iteration order, so contIndex just numbers the entries 0..n-1 and
    // carries no event order. For example, two open sockets give contIndex {0, 1}.
    for (SocketOpenEvent openEvent : openSockets.values()) {
      socketIds[i] = openEvent.getId();
      fds[i] = openEvent.getFd();
      contIndex[i] = i;
      ++i;
    }
    return new OpenSocketFilterImpl(new FilterBySocketId(socketIds, contIndex, fds), name);
  }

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
    return 0;
  }

  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter)
      throws IOException {
    writer.writeVersion(VERSION);
    filterElement.write(writer);
  }

}
