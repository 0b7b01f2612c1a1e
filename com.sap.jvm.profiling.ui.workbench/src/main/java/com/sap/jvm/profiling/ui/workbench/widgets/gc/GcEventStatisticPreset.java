/*
 * A column visibility preset that also remembers the set of GC event types it was made for. The
 * set may be null, and the store then writes no EventTypes child for it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.Set;

public class GcEventStatisticPreset extends GcStatisticColumnVisibilityPreset {
  
  private Set<GcEventType> eventTypes;
  
  public GcEventStatisticPreset(String name, boolean userPreset, GcType gcType, Set<GcEventType> eventTypes, String userColumns, String defaultColumns) {
    super(name, userPreset, gcType, userColumns, defaultColumns);
    this.eventTypes = eventTypes;
  }
  
  @Override
  public void resetToDefaults() {
    super.resetToDefaults();
  }

  public Set<GcEventType> getEventTypes() {
    return eventTypes;
  }
}
