/*
 * Stores GcEventStatisticPreset objects in one XML file per GC type. getInstance keeps a single
 * store per GC type in a static map and creates it lazily under the class lock. loadPresetSettings
 * and savePresetSettings mirror each other: GC type, user columns and default columns are kept as
 * string attributes, and event types as Event children whose text is the enum constant name.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IMemento;

public class GcEventStatisticPresetStore extends PresetsStore<GcEventStatisticPreset> {
  
  @SuppressWarnings("synthetic-access")
  private GcEventStatisticPresetStore(GcType gcType) {
    // The file name is the prefix plus the enum constant's name, e.g. a constant named FOO gives
    // "gc_event_stat_presets_FOO.xml".
    super(FILE_PREFIX + gcType.name() + ".xml");
  }
  
  private static final String FILE_PREFIX = "gc_event_stat_presets_";
  private static final HashMap<GcType, GcEventStatisticPresetStore> instances = new HashMap<GcType, GcEventStatisticPresetStore>();
  
  /**
   * Synchronized so that concurrent callers asking for the same GC type share one instance instead
   * of each creating its own.
   */
  public static synchronized GcEventStatisticPresetStore getInstance(GcType gcType) {
    GcEventStatisticPresetStore instance = instances.get(gcType);
    if (instance == null) {
      instance = new GcEventStatisticPresetStore(gcType);
      instances.put(gcType, instance);
    }
    return instance;
  }
  
  private static final String GC_TYPE = "GcType";
  private static final String USER_COLUMNS = "UserColumns";
  private static final String DEFAULT_COLUMNS = "DefaultColumns";
  private static final String EVENT_TYPES = "EventTypes";
  private static final String EVENT = "Event";
  
  @Override
  public GcEventStatisticPreset loadPresetSettings(String name, boolean user, IMemento presetElement) {
    // Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
    // when the attribute is missing.
    GcType gcType = GcType.valueOf(presetElement.getString(GC_TYPE));
    // A missing EventTypes child gives null rather than an empty set, and the dialog then skips
    // its event type check.
    Set<GcEventType> eventTypes = getEventsSelection(presetElement.getChild(EVENT_TYPES));
    String userColumns = presetElement.getString(USER_COLUMNS);
    String defaultColumns = presetElement.getString(DEFAULT_COLUMNS);

    return new GcEventStatisticPreset(name, user, gcType, eventTypes, userColumns, defaultColumns);
  }
  
  private Set<GcEventType> getEventsSelection(IMemento memento) {
    if (memento == null) {
      return null;
    }
    HashSet<GcEventType> result = new HashSet<GcEventType>();
    // Duplicate Event entries collapse in the HashSet. An unknown name makes valueOf throw.
    for (IMemento child : memento.getChildren(EVENT)) {
      String typeName = child.getTextData();
      result.add(GcEventType.valueOf(typeName));
    }
    return result;
  }
  
  private void putEventsSelection(Set<GcEventType> eventTypes, IMemento memento) {
    for (GcEventType type : eventTypes) {
      IMemento child = memento.createChild(EVENT);
      child.putTextData(type.name());
    }
  }

  @Override
  public void savePresetSettings(GcEventStatisticPreset preset, IMemento presetElement) {
    presetElement.putString(GC_TYPE, preset.getGcType().name());
    
    Set<GcEventType> eventTypes = preset.getEventTypes();
    // A null set writes no EventTypes child, so reloading gives null again. An empty set writes an
    // empty child and reloads as an empty set.
    if (eventTypes != null) {
      putEventsSelection(eventTypes, presetElement.createChild(EVENT_TYPES));
    }
    
    presetElement.putString(USER_COLUMNS, preset.getUserSelection());
    presetElement.putString(DEFAULT_COLUMNS, preset.getDefaultSelection());
  }
}
