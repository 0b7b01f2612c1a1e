/*
 * Groups the resource-name and snapshot element types used for the gc trace. Each nested class is
 * told apart only by its type and its ResourceNameElementTag text. The name element classes add no
 * members of their own to GenericResourceNameElement.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

/**
 * Resource and name elements used for gc events.
 *
 */
public class Elements {

  @ResourceNameElementTag("create gc value statistic for the gc trace")
  public static final class CreateGcValueStatistic extends GenericResourceNameElement {
    //for gc value statistics
  }
  
  @ResourceNameElementTag("create gc event value statistic for the gc trace")
  public static final class CreateGcEventValueStatistic extends GenericResourceNameElement {
    //for gc event value statistics
  }
  
  /**
   * Besides its name tag, this element carries a SnapshotTypeTag of GC_SNAPSHOT. That tag is what
   * ties it to the GC snapshot type.
   */
  @ResourceNameElementTag("GC snapshot element")
  @SnapshotTypeTag(SnapshotType.GC_SNAPSHOT)
  public static final class GcSnapshotElement extends GenericSnapshotElement {
    /**
     * Built from a channel index; the index is passed unchanged to GenericSnapshotElement.
     */
    public GcSnapshotElement(int channelIndex) {
      super(channelIndex);
    }
    
    /**
     * Rebuilt from a resource; all reading is done by the GenericSnapshotElement constructor, so
     * the read format is the superclass's.
     */
    public GcSnapshotElement(ResourceReader reader) throws IOException {
      super(reader);
    }
  }

  @ResourceNameElementTag("create time series collection for the gc trace")
  public static final class CreateTimeSeriesCollection extends GenericResourceNameElement {
    // for time series
  }

  @ResourceNameElementTag("create report collection for the gc trace")
  public static final class CreateReportCollection extends GenericResourceNameElement {
    // for report after the gc trace
  }

  @ResourceNameElementTag("create report collection for the gc configuration")
  public static final class CreateConfigurationReportCollection extends GenericResourceNameElement {
    // for report after the JVM configuration
  }

  @ResourceNameElementTag("create gc statistic accessor for the gc snapshot")
  public static final class CreateGcStatisticAccessor extends GenericResourceNameElement {
    // for the gc statistic accessor
  }
}
