/*
 * Turns socket read and write events into running byte counts and I/O durations for a network
 * trace, and builds network snapshots from them. Every read or write updates three sets of
 * counters: totals for the whole collection, counts since the last snapshot, and counts since the
 * last change notification. Snapshot creation reads either the totals or the since-snapshot
 * counts, depending on whether a delta snapshot is requested. Listeners get a
 * "BasicStatisticsUpdated" event when the transfer or duration thresholds are crossed, at most
 * once every three seconds. The configuration from a successful enable response must be present,
 * or snapshot creation does nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.NetworkTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.net.NetworkModel;
import com.sap.jvm.profiling.controller.model.net.NetworkSnapshotController;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.net.event.DirectedSocketReadEvent;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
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
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the network event handler, the network model interface and the snapshot marker
 * handler, so socket events, enable and disable responses and snapshot markers all reach the same
 * counters.
 */
public final class NetworkModelImpl extends AbstractModelImpl<NetworkSnapshot>
  implements NetworkEventHandler, NetworkModel, SnapshotMarkerHandler
{
  /**
   * Compared with the sum of read and written bytes since the last notification, using a strict
   * greater-than.
   */
  private static final long NR_OF_TRANSFERRED_BYTES_NOTIFICATION_BARRIER = 8192;// 8 Kb
  /**
   * Compared separately with the read duration and the write duration since the last notification,
   * in whatever unit the events report durations.
   */
  private static final long NET_DURATION_NOTIFICATION_BARRIER = 100000000;
  /**
   * Name returned by getDefaultSnapshotName, looked up once when the class is initialized.
   */
  public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Network I/O Statistic");
  
  private long nrOfReadBytes; // nr of network IO bytes collected so far
  /**
   * Running totals since the last resetCollectionState. These, and readDuration and writeDuration,
   * are used for non-delta snapshots and pushed to the trace after each event.
   */
  private long nrOfWrittenBytes;
  private long readDuration; // total time spent in network read I/O
  private long writeDuration; // total time spent in network write I/O
  
  // NOTIFICATION STATE
  private long nrOfReadBytesSinceLastNotification; 
  /**
   * Counts since the last snapshot, used for delta snapshots and set back to zero by
   * resetStateAfterSnapshotCreation.
   */
  private long nrOfReadBytesSinceLastSnapshotCreation;
  /**
   * Counts since the last notification. They are set back to zero only when a notification is
   * actually sent, so they keep growing while the three-second throttle holds notifications back.
   */
  private long nrOfWrittenBytesSinceLastNotification;
  private long nrOfWrittenBytesSinceLastSnapshotCreation;
  private long readDurationSinceLastSnapshotCreation;
  private long readDurationSinceLastNotification;
  private long writeDurationSinceLastSnapshotCreation;
  private long writeDurationSinceLastNotification;
  /**
   * Created lazily by both createSnapshot methods from the controller's profiling session.
   */
  private SnapshotFactory snapshotFactory;
  /**
   * Set only by a successful enable response. Snapshot creation and marker handling treat null as
   * "no active network trace". It is cleared by resetCollectionState and when a snapshot stops the
   * trace.
   */
  private NetworkTraceConfiguration netTraceConfig;
  
  /**
   * Creates a new instance of the Network IO model
   */
  public NetworkModelImpl(ControllerImpl controller)
  {
    // Registers the model as the NETWORK_TRACE model with the shared controller.
    super(ProfilingTraceType.NETWORK_TRACE, controller);
  }

  /**
   * @see com.sap.jvm.profiling.controller.model.net.NetworkModel#handle(com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse)
   */
  @Override
  public void handle(EnableNetworkTraceResponse response)
  {
    // The base class handles the response first, so on failure it is still processed but the
    // previous configuration is kept.
    this.handleEnableResponse(response);
    if (response.isSuccess())
    {
      this.netTraceConfig = response.getConfiguration();
    }
  }
  
  /**
   * @see com.sap.jvm.profiling.controller.model.net.NetworkModel#handle(com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse)
   */
  @Override
  public void handle(DisableNetworkTraceResponse response)
  {
    // Disabling does not clear netTraceConfig here; that happens in resetCollectionState or when a
    // snapshot is taken with stop set.
    this.handleDisableResponse(response);    
  }
  
  /**
   * Returns true only when a network trace is active and the marker targets either all traces or
   * the network trace, so other handlers can take markers this model ignores.
   */
  public boolean handle(SnapshotMarkerResponse event)
  {
    boolean consumed = false;
    if (this.netTraceConfig != null)
    {
      ProfilingTraceType type = event.getTraceType();
      if(type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.NETWORK_TRACE)
      {
        // The snapshot name, delta flag and timestamp all come from the marker, and the trace is
        // never stopped on this path.
        this.createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
        consumed = true;
        // Sets the since-snapshot counters back to zero so the next delta snapshot starts counting
        // from this marker.
        this.resetStateAfterSnapshotCreation();
      }
    }
    return consumed;
  }
  
  // CALLS DECLARED BY NET EVENT HANDLER

  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketOpenEvent)
   */
  public void handle(SocketOpenEvent event)
  {
    //do nothing for socket creation
  }
  
  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketBindEvent)
   */
  public void handle(SocketBindEvent event)
  {
    //do nothing for socket bind
  }
  
  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketConnectEvent)
   */
  public
    void handle(
      SocketConnectEvent event
    )
  {
  }
  
  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketAcceptEvent)
   */
  public
    void handle(
      SocketAcceptEvent event
    )
  {
  }

  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketReadEvent)
   */
  public void handle(SocketReadEvent event)
  {
    this.updateStatistics(event.getNrOfReadBytes(),0,event.getDuration(),0);
  }
  
  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.DirectedSocketReadEvent)
   */
  @Override
  public void handle(DirectedSocketReadEvent event)
  {
    this.updateStatistics(event.getNrOfReadBytes(),0,event.getDuration(),0);
  }

  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketWriteEvent)
   */
  public
    void handle(
      SocketWriteEvent event
    )
  {
    this.updateStatistics(0,event.getNrOfWrittenBytes(),0,event.getDuration());    
  }
  
  @Override
  public void handle(DirectedSocketWriteEvent event)
  {
    this.updateStatistics(0,event.getNrOfWrittenBytes(),0,event.getDuration());
  }
	
  /**
   * @see com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.SocketCloseEvent)
   */
  public void handle(SocketCloseEvent event)
  {
    //nothing - the close is ignored
  }
  
  /**
   * Looks up the controller by appending a CreateNetworkSnapshotController element to the
   * snapshot's resource name. Returns null if the resource manager raises an IOException, which is
   * logged rather than thrown, so callers must check for null.
   */
  public NetworkSnapshotController getSnapshotController(NetworkSnapshot snapshot)
  {
    ResourceName idName = snapshot.asResourceName().addElement(new Elements.CreateNetworkSnapshotController());
    ResourceManager rMgr = idName.getResourceManager();
    NetworkSnapshotController sc = null;
    ProgressReporter mon = new ProgressReporter();
    try
    {
      // The result is cast, so the resource registered under this name must be a
      // NetworkSnapshotController.
      sc = (NetworkSnapshotController)rMgr.get(idName, mon);
    }
    catch (IOException ioe)
    {
      Trace.error("Unexpected exception", ioe);
    }
    // Runs after both success and IOException, so the progress reporter is finished either way.
    mon.finish();
    return sc;
  }
  
  /**
   * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#createSnapshotInternal(boolean, long, boolean)
   */
  @Override
  public synchronized void createSnapshotInternal(boolean isDeltaSnapshot, long creationTimestamp, boolean stopTraceAfterSnaphot)
  {
    // Without an active configuration there is nothing to snapshot, so the call returns before the
    // base class runs and the counters are left unchanged.
    if (this.netTraceConfig == null) {
      return;
    }
	super.createSnapshotInternal(isDeltaSnapshot, creationTimestamp, stopTraceAfterSnaphot);
	// Clearing the configuration after a stopping snapshot blocks later markers and snapshot calls
	// until a new enable response arrives.
	if (stopTraceAfterSnaphot) {
      this.netTraceConfig = null;
	}
	// Done after the base class has built the snapshot, because the protected createSnapshot below
	// reads the since-snapshot counters for delta snapshots.
	this.resetStateAfterSnapshotCreation();
  }

  /**
   * Creates a snapshot from a network snapshot previously taken 
   * (ie. already added to the store) by using some filters
   */
  @Override
  public synchronized NetworkSnapshot createSnapshot(String name, NetworkSnapshot parent,
	  List<ResourceNameElement> effectiveFilterElements, boolean isVirtual, ProgressReporter monitor)
	  throws IOException
  {
	//possible optimization - migrate this also into the abstract model impl
    if (this.snapshotFactory == null)
    {
      // Factory is created on first use and shared with the other createSnapshot method.
      this.snapshotFactory = SnapshotFactory.get(this.controller.getProfilingSession());
    }
    // The new snapshot always gets this fresh store id, even when its resource path is based on
    // another snapshot's id.
    int newId = this.getSnapshotStore().getNextFreeSnapshotId();
    // in order to get the correct path (ie. the path of the first originator)
    // as resource name
    int id = newId;
    // For a virtual snapshot the path starts at the id found in the parent's first element.
    // Example: next free id 7 and a parent path starting with id 3 give a path based on 3 for a
    // snapshot numbered 7. This requires a non-null parent whose first element is a
    // NetworkSnapshotElement.
    if (isVirtual)
    {
      // in this case the path of the originator must be used
      ResourceNameElement[] elems = parent.asResourceName().getElements();
      id = ((NetworkSnapshotElement) elems[0]).getId();
    }
    NetworkSnapshotElement idSe = new NetworkSnapshotElement(id);
    
    ResourceName result = this.controller.getProfilingSession().getResourceManager().createResourceName(idSe); 
	// Filters are appended in iteration order, so the order of the list decides the order of the
	// elements in the resource name.
	Iterator<ResourceNameElement> iter = effectiveFilterElements.iterator();
	while (iter.hasNext())
	{			
	  ResourceNameElement elem = (ResourceNameElement)iter.next();
	  result = result.addElement(elem);
	}					
	// The end tag closes the path after the filters, matching the id-plus-end-tag path used for
	// snapshots taken directly from a trace.
	result = result.addElement(new SnapshotEndTag());	
	NetworkSnapshot snapshot = this.snapshotFactory.createNetworkSnapshot(newId,
	  result, name, parent, isVirtual, monitor);
	// The snapshot is added to the store before it is returned.
	this.addSnapshot(snapshot, monitor);
	return snapshot;
  }

  @Override
  protected String getDefaultSnapshotName()
  {
    // Used by the base class when a snapshot is requested without a name.
    return DEFAULT_SNAPSHOT_NAME;
  }

  /**
   * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#createTrace(com.sap.jvm.profiling.core.Response)
   */
  @Override
  protected ProfilingTraceImpl createTrace(Response response)
  {
    // Only an enable response carries a network configuration. Any other response type trips the
    // assertion, which has an effect only when assertions are enabled.
    NetworkTraceConfiguration config = null;
    if (response instanceof EnableNetworkTraceResponse)
    {
      config = ((EnableNetworkTraceResponse)response).getConfiguration();
    }
    else
    {
      // should not happen
      assert (false);
    }
    // The specification copies only the thread filter and the resolve-all-hosts flag from the
    // configuration.
    NetworkTraceSpec spec = this.createSpecification(config);           
    // The trace returned here is the one updateStatistics later casts to NetworkTraceImpl to push
    // byte totals.
    return new NetworkTraceImpl("Network I/O Trace", spec, this.controller.getProfilingSession());
  }

  /**
   * Builds a snapshot from the current counters. For a delta snapshot each of the four values
   * comes from the since-snapshot counters, otherwise from the totals. Example: 20000 read bytes
   * in total with 5000 since the last snapshot give 5000 for a delta snapshot and 20000 otherwise.
   */
  @Override
  protected Snapshot createSnapshot(int snapshotId, String name,
      Bookmark startMark, Bookmark endMark, long startTimeStamp,
      long endTimeStamp, boolean isPrivate, boolean isDeltaSnapshot, Snapshot parent)
  {
    if (this.snapshotFactory == null)
    {
      this.snapshotFactory = SnapshotFactory.get(this.controller.getProfilingSession());
    }      
    // The resource name consists of just the id element and an end tag, with no filter elements in
    // between.
    NetworkSnapshotElement idElement = new NetworkSnapshotElement(snapshotId);
    //the index manager needs it for parsing when a snapshot is not externally saved
    //and a refresh on the profiling controller is done
    ResourceName id = this.controller.getProfilingSession().getResourceManager().createResourceName(idElement);
	//add an end tag since this is a "real" snapshot
	id = id.addElement(new SnapshotEndTag());
    // Passes the current netTraceConfig into the snapshot, so the caller must make sure it has not
    // been cleared yet.
    return this.snapshotFactory.createNetworkSnapshot(snapshotId, id, name, startMark, endMark, 
      this.netTraceConfig, isDeltaSnapshot ? this.nrOfReadBytesSinceLastSnapshotCreation : this.nrOfReadBytes,
      isDeltaSnapshot ? this.nrOfWrittenBytesSinceLastSnapshotCreation : this.nrOfWrittenBytes, 
      isDeltaSnapshot ? this.readDurationSinceLastSnapshotCreation : this.readDuration,
      isDeltaSnapshot ? this.writeDurationSinceLastSnapshotCreation : this.writeDuration, 
      startTimeStamp, endTimeStamp, isPrivate, (NetworkSnapshot)parent);
  }

  /**
   * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#resetCollectionState()
   */
  @Override
  protected void resetCollectionState()
  {
	//reset also the performance measurements
    this.nrOfReadBytes = 0;
    // Every counter of all three sets is set back to zero, so a new collection starts from
    // nothing.
    this.nrOfReadBytesSinceLastNotification = 0;
    this.nrOfReadBytesSinceLastSnapshotCreation = 0;
    this.nrOfWrittenBytes = 0;
    this.nrOfWrittenBytesSinceLastNotification = 0;
    this.nrOfWrittenBytesSinceLastSnapshotCreation = 0;
    this.readDuration = 0;
    this.readDurationSinceLastSnapshotCreation = 0;
    this.readDurationSinceLastNotification = 0;
    this.writeDuration = 0;
    this.writeDurationSinceLastSnapshotCreation = 0;
    this.writeDurationSinceLastNotification = 0;
    // Starting the notification clock now means no change event can be sent within three seconds
    // of a reset, even if thresholds are crossed at once.
    this.timeStampSinceLastNotification = System.currentTimeMillis();
          
	// These two fields come from the base class; -1 marks that no snapshot has ended in this
	// collection yet.
	this.startTimeStamp = 0;
    this.lastSnapshotEndTimeStamp = -1;
    // Until the next successful enable response, snapshot requests return early and markers are
    // not consumed.
    this.netTraceConfig = null;
  }

  /**
   * Clears only the since-snapshot counters; totals and notification counters keep running, so
   * non-delta snapshots still see the whole collection.
   */
  private void resetStateAfterSnapshotCreation()
  {
    this.nrOfReadBytesSinceLastSnapshotCreation = 0;
    this.nrOfWrittenBytesSinceLastSnapshotCreation = 0;
    this.readDurationSinceLastSnapshotCreation = 0;
    this.writeDurationSinceLastSnapshotCreation = 0;
  }
    
//  PRIVATE METHODS

  private NetworkTraceSpec createSpecification(NetworkTraceConfiguration config)
  {
    // Builds a fresh specification from an enable response's configuration.
    NetworkTraceSpec spec = new NetworkTraceSpec();
    
    spec.setThreadFilter(config.getThreadFilter());

    spec.setResolveAllHosts(config.isResolveAllHosts());

    return spec;
  }
    
  /**
   * Reads pass a zero write amount and writes pass a zero read amount, so one path serves both
   * event kinds. readBytes is an int, widened when it is added to the long counters.
   */
  private void updateStatistics(int readBytes, long writtenBytes, long readDuration, long writeDuration)
  {
    // Totals are updated first so the trace can show the latest byte counts at once, with no
    // throttling.
    this.nrOfReadBytes += readBytes;
    this.nrOfWrittenBytes += writtenBytes;
    this.readDuration += readDuration;
    this.writeDuration += writeDuration;
    
    ((NetworkTraceImpl)this.trace).setNrOfReadBytes(this.nrOfReadBytes);
    ((NetworkTraceImpl)this.trace).setNrOfWrittenBytes(this.nrOfWrittenBytes);
    
    // Since-snapshot counters are fed by the same values, so a delta snapshot's figures add up to
    // the totals gathered since the last snapshot.
    this.nrOfReadBytesSinceLastSnapshotCreation += readBytes;
    this.nrOfWrittenBytesSinceLastSnapshotCreation += writtenBytes;
    this.readDurationSinceLastSnapshotCreation += readDuration;
    this.writeDurationSinceLastSnapshotCreation += writeDuration;
    
    this.nrOfReadBytesSinceLastNotification += readBytes;
    this.nrOfWrittenBytesSinceLastNotification += writtenBytes;
    this.readDurationSinceLastNotification += readDuration;
    this.writeDurationSinceLastNotification += writeDuration;
    
    // Any one of three conditions is enough. Example: reads of 5000 and 4000 bytes make 9000,
    // which is above 8192, even if no duration has built up.
    if (this.nrOfReadBytesSinceLastNotification + this.nrOfWrittenBytesSinceLastNotification > NR_OF_TRANSFERRED_BYTES_NOTIFICATION_BARRIER
        || this.readDurationSinceLastNotification > NET_DURATION_NOTIFICATION_BARRIER
        || this.writeDurationSinceLastNotification > NET_DURATION_NOTIFICATION_BARRIER)
    {
      // Wall-clock milliseconds, compared with the time of the last notification or the last
      // reset.
      long currentTimeStamp = System.currentTimeMillis();
      // notify at most every 3 seconds
      if (currentTimeStamp - this.timeStampSinceLastNotification > 3000)
      {
        // Sent only when more than 3000 ms have passed. Otherwise the counters keep growing and
        // the check is made again on the next event, so a burst that then stops may produce no
        // event until more traffic arrives.
        this.notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
        
        // Only the notification counters restart here; totals and since-snapshot counts are not
        // affected.
        this.timeStampSinceLastNotification = currentTimeStamp;
        this.nrOfReadBytesSinceLastNotification = 0;
        this.nrOfWrittenBytesSinceLastNotification = 0;
        this.readDurationSinceLastNotification = 0;
        this.writeDurationSinceLastNotification = 0;
      }        
    }
  }
}
