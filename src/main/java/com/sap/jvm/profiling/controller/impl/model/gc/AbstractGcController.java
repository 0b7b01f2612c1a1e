/*
 * Supplies the GC queries shared by the typed GC controllers. Each query is answered by the
 * GcSnapshot registered under this controller's resource name in the session's snapshot resource
 * manager. The snapshot is looked up again on every call rather than kept in a field. Subclasses
 * also get a helper that turns their base name into the resource name of a time series controller,
 * optionally carrying a series selection.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.gc.GcController;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * GC controller super class
 */
public abstract class AbstractGcController <T extends ResourceController<M>, M extends TypedModel> extends AbstractTypedController<M> implements GcController<T> {
  
  public AbstractGcController(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  /** Method for getting GC information
   * @param gcId the gc id
   * @return GC information
   */  
  @Override
  public GcStatistic getGcInformation(long gcId) {
    // A new reporter is made for each lookup and finished right after it, so callers of this query
    // never pass one in.
    ProgressReporter pr = new ProgressReporter();
    GcStatistic stat = getSnapshot().getGcInfo(gcId, pr);
    pr.finish();
    return stat;
  }

  
  @Override
  public long getFirstGcId() {
    return getSnapshot().getFirstGcId();
  }

  @Override
  public long getLastGcId() {
    return getSnapshot().getLastGcId();
  }
  
  @Override
  public List<Long> getFullGcIds() {
    return getSnapshot().getFullGcIds();
  }
  
  @Override
  public List<Long> getConcGcIds() {
    return getSnapshot().getConcGcIds();
  }

  @Override
  public GcType getGcType() {
    return getSnapshot().getGcType();
  }

  
  // Protected methods
  
  protected GcSnapshot getSnapshot() {
    // get snapshot for current resource (e.g. trace)
    GcSnapshot snapshot = (GcSnapshot)SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
    // The cast throws ClassCastException if the resource under this name is not a GcSnapshot;
    // every public query above goes through this lookup.
    return snapshot;
  }
  
  /** Calculate ResourceName including loosely coupled resource names */
  protected ResourceName getSelectedTimeSeriesName(GcTimeSeriesSelection selection) {
    // With a null selection the result is just the base name plus CreateTimeSeriesController;
    // otherwise a single SelectTimeSeriesElement sits between them.
    ResourceName selectedName = getBaseName();
    
    //remove old optional elements
    if(selection != null) {
      // Removes any SelectTimeSeriesElement already present, so that after adding the new one the
      // name carries at most one selection.
      for(Iterator<ResourceNameElement> it = selectedName.iterator(); it.hasNext();) {
        ResourceNameElement element = it.next();
        if(element instanceof SelectTimeSeriesElement) {
          it.remove();
        }
      }
      selectedName = selectedName.addElement(new SelectTimeSeriesElement(selection));      
    }
  
    // Appended last in both cases; GcControllerResourceHandlerFactory maps this element to
    // GcTimeSeriesControllerImpl.
    selectedName = selectedName.addElement(new Elements.CreateTimeSeriesController() );
    return selectedName;
  }
}
