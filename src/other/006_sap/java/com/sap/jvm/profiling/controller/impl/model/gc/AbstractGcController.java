/*
 * Base for GC-related typed controllers. Every GC query (details of one collection, first and last
 * ids, full and concurrent id lists, collector type) is answered by looking up the GC snapshot for
 * this controller's resource name in the session's snapshot resource manager. That lookup runs
 * again on each call, and nothing is cached in this class. Subclasses supply the model, and
 * getSelectedTimeSeriesName builds resource names that lead to a time-series controller.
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

public abstract class AbstractGcController<T extends ResourceController<M>, M extends TypedModel>
				extends AbstractTypedController<M>
				implements GcController<T> {


  public AbstractGcController(final ResourceName name, final ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  /**
   * Wraps the snapshot query in a fresh progress reporter, which is finished before the statistic
   * is returned; the snapshot is looked up anew for this call.
   */
  public GcStatistic getGcInformation(final long gcId) {
    final ProgressReporter reporter = new ProgressReporter();

    GcStatistic result = getSnapshot().getGcInfo(gcId, reporter);

    reporter.finish();

    return result;
  }

  public long getFirstGcId() {
    return getSnapshot().getFirstGcId();
  }

  public long getLastGcId() {
    return getSnapshot().getLastGcId();
  }

  public List<Long> getFullGcIds() {
    return getSnapshot().getFullGcIds();
  }

  public List<Long> getConcGcIds() {
    return getSnapshot().getConcGcIds();
  }

  @Override
  public GcType getGcType() {
    return getSnapshot().getGcType();
  }

  protected GcSnapshot getSnapshot() {
    // The cast assumes the snapshot registered under this resource name is a GcSnapshot; any other
    // type throws ClassCastException.
    final GcSnapshot snapshot = (GcSnapshot)SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
    return snapshot;
  }

  /**
   * With a non-null selection, any SelectTimeSeriesElement already in the base name is removed and
   * the new one appended. With null, the base name is kept as is. In both cases a
   * CreateTimeSeriesController element ends the name.
   */
  protected ResourceName getSelectedTimeSeriesName(final GcTimeSeriesSelection timeSeries) {
    ResourceName name = getBaseName();

    if (timeSeries != null) {
      // only one time series can be selected -> remove old selection 

      Iterator<ResourceNameElement> it = name.iterator();
      // Removal happens through the iterator while walking the name, so only the selection
      // appended below remains.
      while (it.hasNext()) {
        ResourceNameElement element = it.next();
        if (element instanceof SelectTimeSeriesElement) {
          it.remove();
        }
      }
      name = name.addElement(new SelectTimeSeriesElement(timeSeries));
    }

    name = name.addElement(new Elements.CreateTimeSeriesController());

    return name;
  }

}
