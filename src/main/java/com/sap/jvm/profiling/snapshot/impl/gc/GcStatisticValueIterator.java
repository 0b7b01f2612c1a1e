package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.GcFilterElement;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;

import java.io.IOException;

/**
 * Iterates over the gc statistic.
 */
public final class GcStatisticValueIterator implements BasicValueIterator<GcStatisticValue>, GcEventHandler {

  /**
   * Statistics reach currentEvent through handle(GcStatistic), which the reader calls while
   * nextPacket() runs.
   */
  private final ProfilingReader reader;
  private GcStatistic currentEvent;
  private final ProgressReporter reporter;
  private ResourceName name;
  private GcFilter gcFilter;

  /**
   * Creates an iterator over the gc statistic of a snapshot  
   * 
   * @param snapshot the snapshot. <code>!= null</code>
   * @param name the resource name. <code>!=null</code>
   * @param reporter the progress reporter to be used. <code>!=null</code>
   * @param message the progress message. <code>!=null</code>
   * @throws OperationCanceledException on cancel in the progressReporter
   */
  public GcStatisticValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter,
                                  String message) throws OperationCanceledException {
    // A null filter lets every statistic through.
    this.gcFilter = getGcFilter(name); 
    this.name = name;
    this.reader = snapshot.getEventReader(reporter);
    this.reporter = reporter;
    reporter.setWork(message, this.reader.getNrOfPacketsToRead());
    // Without this registration, currentEvent is never set and nextOrRead() never returns 0.
    this.reader.registerGcEventHandler(this);
  }

  /**
   * Creates a new gc statistic value iterator
   * @param name the resource name. <code>!=null</code>
   * @param reporter the progress reporter to be used. <code>!=null</code>
   * @param message the progress message. <code>!=null</code>
   * @throws OperationCanceledException on cancel in the progressmanager
   */
  public GcStatisticValueIterator(ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
    this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name),
         name, reporter, message);
  }

  /**
   * Returns the gc statistic event corresponding to the current value
   * @return the current gc statistic event.
   */
  public GcStatistic getEvent(){
    return this.currentEvent;
  }

  /**
   * Returns the current gc id
   * @return the current value
   */
  public long getGcNr(){
    return this.currentEvent.getGcNr();
  }

  /**
   * Moves the iterator to the next value matching the filter, if any
   * @return <code>true</code> if there is a value matching the filter, <code>false</code> otherwise
   * @throws IOException on io errors
   * @throws OperationCanceledException on cancel in the progressmanager
   */
  public boolean next() throws IOException, OperationCanceledException{
    int result;
    // Result 1 marks a packet that is not a statistic or does not match the filter, so the loop
    // keeps reading.
    while((result = nextOrRead()) != FINISHED){
      if(result == VALUE_AVAILABLE){
        return true;
      }
    }
    return false;
  }
  
  /**
   * Moves the iterator to the first event matching after the event referenced by this object and references the
   * next event.
   * @return 0 - if there is next event matching the filter.<br/>
   *         1 - if end of the stream was not reached but there is no event matching the filter.<br/>
   *         2 - if end of the stream was reached.
   * @throws IOException on io errors
   */
  public int nextOrRead() throws IOException{
    // Cleared first, so a packet that is not a GC statistic leaves it null.
    this.currentEvent = null;
    try{
      if(this.reader.nextPacket() == null){
        // The reader is closed once the stream ends or an IOException occurs; the caller never
        // closes it.
        this.reader.close();
        return FINISHED;
      }
      if(!this.reporter.report(this.reader.getNrOfReadPackets())){
        throw new OperationCanceledException();
      }
      if(this.currentEvent == null){
        return READ_PERFORMED;
      }
      if(currentEvent == null || appliesGcFilter(currentEvent)){
        return VALUE_AVAILABLE;
      }
      return READ_PERFORMED;
    }
    catch(IOException ex){
      this.reader.close();
      throw ex;
    }
  }

  public void handle(EnableGcStatisticResponse response) {}

  public void handle(DisableGcStatisticResponse response) {}

  public void handle(GcStatistic event) {
    this.currentEvent = event;
  }


  private boolean appliesGcFilter(GcStatistic gcInfo){
    return this.gcFilter == null || this.gcFilter.applies(gcInfo);
  }

  public GcStatisticValue getValue() {
    return new GcStatisticValue(this.currentEvent);
  }

  public GcStatisticValue getEmptyValue() {
    return GcStatisticValue.EMPTY;
  }

  public ProfilingReader getEventReader() {
    return this.reader;
  }

  public ResourceName getResourceName() {
    return this.name;
  }

  public boolean usesEvents() {
    return true;
  }

  public ResourceName getDependent() {
    return null;
  }

  public ProgressReporter getReporter() {
    return this.reporter;
  }
  
  /**
   * Gets the resulting gc filter from the name
   * @param sourceName the name which contains the filter. <code>!=null</code>
   * @return the narrowed gc filter
   */
  public static GcFilter getGcFilter(ResourceName sourceName){
    // The first filter is used as is. Each further one narrows a copy, so no filter held by a name
    // element is ever modified. Returns null when the name has no filter element.
    GcFilter filter = null;
    for(ResourceNameElement element : sourceName.getElements()){
      if(element instanceof GcFilterElement){
        GcFilterElement filterElement = (GcFilterElement)element;
        if(filter == null){
          filter = filterElement.getFilter();
        }
        else{
          filter = filter.copy();
          filter.narrow(filterElement.getFilter());
        }
      }
    }
    return filter;
  }

}
