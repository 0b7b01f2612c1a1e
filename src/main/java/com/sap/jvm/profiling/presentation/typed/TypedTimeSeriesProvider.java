/*
 * Builds a catalogue of chart areas and their graphs over time-series collections, then serves
 * drawable data sets for them. Subclasses register series with setCurrent, setCurrentTag, addArea,
 * addLine, addEvents and addGlobalEvents; each registration appends to parallel per-area lists,
 * and offsets are stored in one shared numbering space where every resource name gets its own
 * block. Global events are copied into every existing area and into each area created later.
 * createDataSets must run before any series is read: it loads each registered collection and
 * builds lookup tables from a shared offset to a collection and a local index. getGraph, getMinX,
 * isEmpty and the other accessors then use those tables, and getGraphVisibility decides which
 * graphs show for a set of tags.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.LockContentionPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfLoadedArrayClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfLoadedClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethods;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfPageFaultsPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfProcesses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfSafepoints;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfThreads;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfUnloadedArrayClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfUnloadedClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfVmOperations;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.util.Elements.CreateGeneralTimeSeries;
import com.sap.jvm.profiling.snapshot.util.Elements.CreateTimestampToBookmarkConverter;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation.Severity;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet.GraphStyle;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYListValue2DStorage;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.graph.utils.GraphTools;
import com.sap.jvm.profiling.util.dataset.TimeSeries;
import com.sap.jvm.profiling.util.dataset.XEventList;
import com.sap.jvm.profiling.util.dataset.XEventListIterator;
import com.sap.jvm.profiling.util.dataset.XYList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * Provider for typed time series
 * 
 * 
 */
public abstract class TypedTimeSeriesProvider extends ProviderResource {
  /**
   * Graph types choose how getGraph pads the Y range: Y0_TO_105 and Y0_TO_105_PERCENT widen it by
   * five percent, while FULL, or any other value, keeps the raw data range.
   */
  protected static final int Y0_TO_105         = 0;
  protected static final int Y0_TO_105_PERCENT = 1;
  protected static final int FULL              = 2;
  /**
   * Marks a series as an event list drawn as annotations rather than as a line; getGraphVisibility
   * treats graphs of this type separately.
   */
  private static final int EVENT              = 3;
  
  /**
   * Adaptor types choose the presentation adapter in getGraph; PEAK selects the maximum-peak
   * adapter, and a literal 0 passed as adaptorType means the same thing.
   */
  protected static final int PEAK              = 0;
  
  /**
   * AVERAGE sets no presentation adapter. Every event series carries this value.
   */
  protected static final int AVERAGE           = 1;
  
  /**
   * Selects MemoryPresentationAdapter, which keeps only the emphasized points of a line.
   */
  private static final int GC                  = 2;
  
  protected static final int POS_NEG_PEAK = 3;
  
  private final String title;
  private final String iconKey;
  
  /**
   * Stays null until createDataSets publishes the loaded collections, so it also serves as the
   * "already loaded" flag.
   */
  private TimeSeriesCollection[] collections;
  /**
   * currentOffset is the start of the block of the resource chosen by setCurrent. addLine and the
   * addEvents methods add it to their relative offsets. nextOffset is the first slot not yet
   * reserved, and it also sizes the lookup arrays.
   */
  private int currentOffset;
  private int nextOffset;
  private Entry currentTag;
  
  /**
   * Maps each resource name to the start of its block. HashMap iteration order decides the order
   * of collections and of getDependents.
   */
  private final HashMap<ResourceName, Integer> offsets;
  
  /**
   * Every per-area list below holds one inner list per area, indexed like areaTitles. Inside an
   * area, all inner lists must stay the same length, because a graph is the same index j in each
   * of them.
   */
  private final ArrayList<String> areaTitles;
  private final ArrayList<ArrayList<Integer>> graphOffsets;
  private final ArrayList<ArrayList<Color>> graphColors;
  private final ArrayList<ArrayList<Color>> secondGraphColors;
  private final ArrayList<ArrayList<GraphStyle>> graphStyles;
  private final ArrayList<ArrayList<String>> graphLegends;
  private final ArrayList<ArrayList<Class<?>>> graphAxes;
  private final ArrayList<ArrayList<Boolean>> forcedPrimary;
  private final ArrayList<ArrayList<Boolean>> forcedSecondary;
  private final ArrayList<ArrayList<String>> eventIcons;
  
  private final ArrayList<ArrayList<Integer>> graphTypes;
  private final ArrayList<ArrayList<String>> graphTags;
  private final ArrayList<ArrayList<Integer>> graphAdaptors;
  
  /**
   * Templates for global events. addArea copies each of them into a new area, and addGlobalEvents
   * copies a new one into all existing areas.
   */
  private final ArrayList<Integer> globalGraphOffsets;
  private final ArrayList<Color> globalGraphColors;
  private final ArrayList<Color> globalSecondGraphColors;
  private final ArrayList<String> globalEventIcons;
  private final ArrayList<String> globalLegends;
  
  private final ArrayList<Integer> globalGraphTypes;
  private final ArrayList<String> globalGraphTags;
  private final ArrayList<Integer> globalGraphAdaptors;
  
  /**
   * Both arrays are indexed by the shared offset. timeSeriesIndices gives the position of the
   * collection in collections, and timeSeriesOffsets gives the start of that collection's block.
   */
  private int[] timeSeriesIndices;
  private int[] timeSeriesOffsets;
  
  /**
   * A '|'-separated list of tags, split by getDefaultVisivilitySet.
   */
  private final String defaulVisibilitySet;

  private TimestampToBookmarkConverter converter;
  /**
   * Insertion-ordered maps, so getTags lists groups and entries in the order they were registered.
   */
  private final HashMap<String, DisplayGroup> groups;
  private final HashMap<String, Entry> entries;
  
  public TypedTimeSeriesProvider(ResourceName name, String title, String iconKey, String defaulVisibilitySet) {
    super(name);
    this.title = title;
    this.iconKey = iconKey;
    this.defaulVisibilitySet = defaulVisibilitySet;
    offsets = new HashMap<ResourceName, Integer>();
    areaTitles = new ArrayList<String>();
    graphTypes = new ArrayList<ArrayList<Integer>>();
    graphAdaptors = new ArrayList<ArrayList<Integer>>();
    graphOffsets = new ArrayList<ArrayList<Integer>>();
    graphColors = new ArrayList<ArrayList<Color>>();
    secondGraphColors = new ArrayList<ArrayList<Color>>();
    graphStyles = new ArrayList<ArrayList<GraphStyle>>();
    graphLegends = new ArrayList<ArrayList<String>>();
    graphAxes = new ArrayList<ArrayList<Class<?>>>();
    forcedPrimary = new ArrayList<ArrayList<Boolean>>();
    forcedSecondary = new ArrayList<ArrayList<Boolean>>();
    eventIcons = new ArrayList<ArrayList<String>>();
    graphTags = new ArrayList<ArrayList<String>>();
    globalEventIcons = new ArrayList<String>();
    globalLegends = new ArrayList<String>();
    globalGraphColors = new ArrayList<Color>();
    globalGraphOffsets = new ArrayList<Integer>();
    globalGraphTags = new ArrayList<String>();
    globalSecondGraphColors = new ArrayList<Color>();
    globalGraphTypes = new ArrayList<Integer>();
    globalGraphAdaptors = new ArrayList<Integer>();
    groups = new LinkedHashMap<String, DisplayGroup>();
    entries = new LinkedHashMap<String, Entry>();
  }

  /**
   * A group tag is the prefix before the first '/' of an entry tag. Register the group before any
   * entry that uses it, because setCurrentTag asserts that the group exists.
   */
  public void addGroup(String tag, String name) {
    assert !groups.containsKey(tag);
    groups.put(tag, new DisplayGroup(tag, name));
  }
  
  /**
   * If the tag is unknown, the tag itself is returned as the display name.
   */
  public String getGroupName(String tag) {
    DisplayGroup result = groups.get(tag);
    if (result == null) {
      return tag;
    } else {
      return result.name;
    }
  }
  
  /**
   * Reserves 49 slots for the general series; relative offsets 0 to 48 are used below. The group
   * is added first because each addArea call with a tag checks for it.
   */
  protected void addGeneralTimeSeries() {
    setCurrent(getResourceName().addElement(new CreateGeneralTimeSeries()), 49);
    addGroup("general", I18n.___2("General Information"));
    addArea(I18n.___2("General"), "general/cpu", I18n.___2("CPU and Java memory graphs"));
    // The Color array supplies two colors: the first draws the line and the second becomes the
    // value color used for GC points.
    addLine(0, Y0_TO_105_PERCENT, AVERAGE, I18n.___2("CPU Time"), ProfilingColors.CPU_USAGE_COLOR, PercentageAxisModel.class);
    addLine(1, Y0_TO_105_PERCENT, GC, I18n.___2("Java Memory"), new Color[]{ProfilingColors.MEMORY_USAGE_COLOR, ProfilingColors.GC_VALUE_COLOR}, PercentageAxisModel.class);
    
    addArea(I18n.___2("JIT"), "general/jit", I18n.___2("Shows JIT Compiler utilization"));
    addLine(0, Y0_TO_105, AVERAGE, I18n.___2("CPU Time"), ProfilingColors.CPU_USAGE_COLOR, PercentageAxisModel.class);
    addLine(2, Y0_TO_105, AVERAGE, I18n.___2("JIT usage"), ProfilingColors.JIT_CPU_GRAPH_COLOR, PercentageAxisModel.class); 
    
    addArea(I18n.___2("I/O"), "general/io", I18n.___2("Shows overall IO activity for files and networks"));
    addLine(3, Y0_TO_105, AVERAGE, I18n.___2("File I/O"), ProfilingColors.FILE_IO_COLOR, GraphStyle.LINES_FILLED, NrOfBytesPerSecond.class);
    addLine(4, Y0_TO_105, AVERAGE, I18n.___2("Network I/O"), ProfilingColors.NETWORK_IO_COLOR, GraphStyle.LINES_FILLED, NrOfBytesPerSecond.class);
    
    // Without a full monitoring trace, only a simple thread-count area is added. With one,
    // detailed I/O, load, code cache, thread, process, safepoint, native memory, class loading and
    // lock areas are added instead.
    if (!getResourceName().getSession().getSystemInfo().hasFullMonitoringBoardTrace()) {
      addArea(I18n.___2("Java Threads"), "general/threads", I18n.___2("Shows the number of Java threads"));
      addLine(10, Y0_TO_105, AVERAGE, I18n.___2("Nr of Java Threds"), ProfilingColors.THREAD_COUNT_COLOR, GraphStyle.LINES_FILLED, NrOfThreads.class);
    } else {
      addArea(I18n.___2("Detailed I/O"), "general/detailed_io", I18n.___2("Shows more detailed I/O statistics"));    
      addLine(35, Y0_TO_105, AVERAGE, I18n.___2("File read throughput"), ColorPool.getPool().getColor(0, 27), NrOfBytesPerSecond.class);
      addLine(36, Y0_TO_105, AVERAGE, I18n.___2("File write throughput"), ColorPool.getPool().getColor(3, 15), NrOfBytesPerSecond.class);
      addLine(37, Y0_TO_105, AVERAGE, I18n.___2("Network read throughput"), ColorPool.getPool().getColor(4, 0), NrOfBytesPerSecond.class);
      addLine(38, Y0_TO_105, AVERAGE, I18n.___2("Network write throughput"), ColorPool.getPool().getColor(1, 6), NrOfBytesPerSecond.class);
      addLine(33, Y0_TO_105, AVERAGE, I18n.___2("Nr. of open files"), ColorPool.getPool().getColor(5, 11), NrOfOpenFiles.class);
      addLine(34, Y0_TO_105, AVERAGE, I18n.___2("Nr. of open sockets"), ColorPool.getPool().getColor(0, 0), NrOfOpenSockets.class);
      addArea(I18n.___2("Load Average"), "general/load_avg", I18n.___2("Shows the load averages"));
      addLine(11, Y0_TO_105, AVERAGE, I18n.___2("Load Average 1 minute"), ColorPool.getPool().getColor(1, 5), PercentageAxisModel.class);
      addLine(12, Y0_TO_105, AVERAGE, I18n.___2("Load Average 5 minute"), ColorPool.getPool().getColor(0, 9), PercentageAxisModel.class);
      addLine(13, Y0_TO_105, AVERAGE, I18n.___2("Load Average 15 minute"), ColorPool.getPool().getColor(3, 5), PercentageAxisModel.class);
      
      addArea(I18n.___2("Code Cache"), "general/code_cache", I18n.___2("Shows information about the code cache"));
      addLine(15, Y0_TO_105, AVERAGE, I18n.___2("Code cache occupancy"), ColorPool.getPool().getColor(0, 0), NrOfBytes.class);
      // Passing 0 as adaptorType selects PEAK, so this line shows maximum peaks instead of plain
      // values.
      addLine(14, Y0_TO_105, 0, I18n.___2("Code cache max occupancy"), ColorPool.getPool().getColor(0, 27), NrOfBytes.class);
      addLine(18, Y0_TO_105, AVERAGE, I18n.___2("Nr of methods"), ColorPool.getPool().getColor(3, 14), NrOfMethods.class);
      addLine(16, Y0_TO_105, AVERAGE, I18n.___2("Nr of tier 1 methods"), ColorPool.getPool().getColor(4, 0), NrOfMethods.class);
      addLine(17, Y0_TO_105, AVERAGE, I18n.___2("Nr of tier 2 methods"), ColorPool.getPool().getColor(1, 6), NrOfMethods.class);
      
      addArea(I18n.___2("Java Threads"), "general/java_threads", I18n.___2("Shows information about the java threads"));
      addLine(19, Y0_TO_105, AVERAGE, I18n.___2("Nr of Java Threds"), ColorPool.getPool().getColor(0, 27), NrOfThreads.class);
      addLine(20, Y0_TO_105, AVERAGE, I18n.___2("Nr of running Java Threds"), ColorPool.getPool().getColor(3, 15), NrOfThreads.class);
      addLine(21, Y0_TO_105, AVERAGE, I18n.___2("Nr of sleeping Java Threds"), ColorPool.getPool().getColor(4, 0), NrOfThreads.class);
      addLine(22, Y0_TO_105, AVERAGE, I18n.___2("Nr of waiting Java Threds"), ColorPool.getPool().getColor(1, 6), NrOfThreads.class);
      // Drawn on the secondary axis, presumably so the cumulative count does not flatten the other
      // thread counts on the shared axis.
      addLineSecondary(23, Y0_TO_105, 0, I18n.___2("Cumulative nr of Java Threds"), ColorPool.getPool().getColor(5, 11), NrOfThreads.class);
      
      addArea(I18n.___2("Processes"), "general/processes", I18n.___2("Shows information about spawned processes"));
      addLine(24, Y0_TO_105, AVERAGE, I18n.___2("Nr of spawned processes"), ColorPool.getPool().getColor(0, 27), NrOfProcesses.class);
      addLineSecondary(25, Y0_TO_105, AVERAGE, I18n.___2("Nr of failed processes"), ColorPool.getPool().getColor(4, 0), NrOfProcesses.class);
      
      addArea(I18n.___2("Safepoints"), "general/safepoints", I18n.___2("Shows information about safepoints"));
      addLine(27, Y0_TO_105, AVERAGE, I18n.___2("Avg. time spent in safepoint"), ColorPool.getPool().getColor(0, 27), ElapsedTime.class);
      addLine(26, Y0_TO_105, AVERAGE, I18n.___2("Max. time spent in safepoint"), ColorPool.getPool().getColor(3, 15), ElapsedTime.class);
      addLine(28, Y0_TO_105, AVERAGE, I18n.___2("Avg. time spent in safepoint sync"), ColorPool.getPool().getColor(4, 0), ElapsedTime.class);
      addLine(29, Y0_TO_105, AVERAGE, I18n.___2("Max. time spent in safepoint sync"), ColorPool.getPool().getColor(1, 6), ElapsedTime.class);
      addLine(32, Y0_TO_105, AVERAGE, I18n.___2("Avg. time spent in VM operation"), ColorPool.getPool().getColor(5, 11), ElapsedTime.class);
      addLineSecondary(30, Y0_TO_105, AVERAGE, I18n.___2("Nr of safepoints"), ColorPool.getPool().getColor(0, 0), NrOfSafepoints.class);
      addLineSecondary(31, Y0_TO_105, AVERAGE, I18n.___2("Nr of VM operations"), ColorPool.getPool().getColor(2, 12), NrOfVmOperations.class);
      
      addArea(I18n.___2("Native Memory"), "general/native_memory", I18n.___2("Shows information about native memory consumption"));
      addLine(40, Y0_TO_105, AVERAGE, I18n.___2("Available memory"), ColorPool.getPool().getColor(0, 27), NrOfBytes.class);
      addLine(39, Y0_TO_105, AVERAGE, I18n.___2("Reserved memory"), ColorPool.getPool().getColor(3, 15), NrOfBytes.class);
      addLine(41, Y0_TO_105, AVERAGE, I18n.___2("Working set size"), ColorPool.getPool().getColor(4, 0), NrOfBytes.class);
      addLine(43, Y0_TO_105, AVERAGE, I18n.___2("Major page faults per second"), ColorPool.getPool().getColor(1, 6), NrOfPageFaultsPerSecond.class);
      addLine(42, Y0_TO_105, AVERAGE, I18n.___2("Minor page faults per second"), ColorPool.getPool().getColor(5, 11), NrOfPageFaultsPerSecond.class);
      
      addArea(I18n.___2("Class Loading"), "general/class_loading", I18n.___2("Shows information about class loading"));
      addLine(45, Y0_TO_105, AVERAGE, I18n.___2("Loaded classes"), ColorPool.getPool().getColor(0, 27), NrOfLoadedClasses.class);
      addLinePrimary(47, Y0_TO_105, AVERAGE, I18n.___2("Loaded array classes"), ColorPool.getPool().getColor(3, 15), NrOfLoadedArrayClasses.class);
      addLinePrimary(46, Y0_TO_105, AVERAGE, I18n.___2("Unloaded classes"), ColorPool.getPool().getColor(4, 0), NrOfUnloadedClasses.class);
      addLinePrimary(48, Y0_TO_105, AVERAGE, I18n.___2("Unloaded array classes"), ColorPool.getPool().getColor(1, 6), NrOfUnloadedArrayClasses.class);
      
      addArea(I18n.___2("Lock Contention"), "general/lock_contention", I18n.___2("Shows information the lock contention rate"));
      addLine(44, Y0_TO_105, AVERAGE, I18n.___2("Lock contention rate"), ColorPool.getPool().getColor(0, 27), LockContentionPerSecond.class);    
    }

    // Sets only the current tag and adds no area, so the global events below carry
    // "general/alerts". They are appended to every area created above and to any area created
    // afterwards.
    setCurrentTag("general/alerts", I18n.___2("Alerts"), I18n.___2("Shows alert indications in all graphs"));
    // Only the border color of an annotation of each severity is used; the temporary annotations
    // are not kept.
    addGlobalEvents(5, new LineGraphAnnotation(Severity.ERROR, null, 0D).getBorderColor(), "navigation/delete_small.gif",I18n.___2("Errors"));
    addGlobalEvents(6, new LineGraphAnnotation(Severity.WARNING, null, 0D).getBorderColor(), "decorators/warning.gif",I18n.___2("Warnings"));
    addGlobalEvents(7, new LineGraphAnnotation(Severity.INFO, null, 0D).getBorderColor(), "decorators/info_small.gif",I18n.___2("Infos"));
    addGlobalEvents(8, new Color[] {ProfilingColors.PROFILING_RANGE_BORDER_COLOR, ProfilingColors.PROFILING_RANGE_COLOR}, "views/monitors.gif", I18n.___2("Profiling sessions"));
    addGlobalEvents(9, new Color[] {ProfilingColors.DEBUGGING_RANGE_BORDER_COLOR, ProfilingColors.DEBUGGING_RANGE_COLOR}, "profiling/debug.gif", I18n.___2("Debugging sessions"));
  }
  
  /**
   * Reserves nrOfSeries slots the first time a name is seen, and simply reselects that block when
   * the name is seen again. Example: the first name with 49 gives offset 0 and sets nextOffset to
   * 49; a second name with 10 gives offset 49 and sets nextOffset to 59; calling the first name
   * again sets currentOffset back to 0 without reserving more.
   */
  protected void setCurrent(ResourceName name, int nrOfSeries) {
    Integer offset = offsets.get(name);
    if (offset == null) {
      currentOffset = nextOffset;
      nextOffset += nrOfSeries;
      offsets.put(name, currentOffset);
    } else {
      this.currentOffset = offset;
    }
  }
  
  /**
   * The tag must contain '/'. Otherwise indexOf returns -1 and substring throws. For "general/cpu"
   * the group is "general". The new entry becomes current, and later addLine and addEvents calls
   * without an explicit tag use it.
   */
  protected void setCurrentTag(String tag, String name, String tooltip) {
    assert !entries.containsKey(tag);
    String groupTag = tag.substring(0, tag.indexOf('/'));
    assert groups.containsKey(groupTag);
    currentTag = new Entry(tag, groupTag, name, tooltip);
    entries.put(tag, currentTag);
  }
  
  /**
   * Always appends a new area and makes it the target of later addLine and addEvents calls. Global
   * events registered so far are copied in first, so they come before the area's own graphs.
   */
  protected void addArea(String areaTitle) {
    areaTitles.add(areaTitle);
    graphTypes.add(new ArrayList<Integer>());
    graphAdaptors.add(new ArrayList<Integer>());
    graphOffsets.add(new ArrayList<Integer>());
    graphLegends.add(new ArrayList<String>());
    graphColors.add(new ArrayList<Color>());
    graphStyles.add(new ArrayList<GraphStyle>());
    secondGraphColors.add(new ArrayList<Color>());
    graphAxes.add(new ArrayList<Class<?>>());
    forcedPrimary.add(new ArrayList<Boolean>());
    forcedSecondary.add(new ArrayList<Boolean>());
    graphTags.add(new ArrayList<String>());
    eventIcons.add(new ArrayList<String>());
    for (int i = 0; i < globalGraphTags.size(); i++) {
      addGlobalEventsToArea(areaTitles.size() - 1, i);
    }
  }

  /**
   * Copies one global event template into one area. It appends to every per-area list, with no
   * style or axis and no forced axis, so the lists stay aligned.
   */
  private void addGlobalEventsToArea(int areaIndex, int index) {
    graphTypes.get(areaIndex).add(globalGraphTypes.get(index));
    graphAdaptors.get(areaIndex).add(globalGraphAdaptors.get(index));
    graphOffsets.get(areaIndex).add(globalGraphOffsets.get(index));
    graphColors.get(areaIndex).add(globalGraphColors.get(index));
    graphStyles.get(areaIndex).add(null);
    graphLegends.get(areaIndex).add(globalLegends.get(index));
    secondGraphColors.get(areaIndex).add(globalSecondGraphColors.get(index));
    graphAxes.get(areaIndex).add(null);
    forcedPrimary.get(areaIndex).add(Boolean.valueOf(false));
    forcedSecondary.get(areaIndex).add(Boolean.valueOf(false));
    graphTags.get(areaIndex).add(globalGraphTags.get(index));
    eventIcons.get(areaIndex).add(globalEventIcons.get(index));
  }
  
  /**
   * Reads a static BASE_TYPE field declared on the class itself; inherited fields are not seen by
   * getDeclaredField. If the field is missing, cannot be accessed or does not hold a Class, the
   * type itself is returned. A null type gives null.
   */
  public static Class<?> getBaseAxis(Class<?> type) {
    if (type == null) {
      return null;
    }
    try {
      return (Class<?>) type.getDeclaredField("BASE_TYPE").get(null);
    } catch (IllegalAccessException e) {
    } catch (IllegalArgumentException e) {
    } catch (NoSuchFieldException e) {
    } catch (ClassCastException e) {
    }
    return type;
  }
  
  /**
   * The tag and its entry are registered before the area, so setCurrentTag's checks run before
   * anything is appended.
   */
  protected void addArea(String areaTitle, String tag, String tooltip) {
    setCurrentTag(tag, areaTitle, tooltip);
    addArea(areaTitle);
  }
  
  /**
   * The short overloads need a current tag, set by setCurrentTag or by the three-argument addArea;
   * otherwise currentTag is null and reading its tag throws.
   */
  protected void addLine(int offset, int graphType, int adaptorType, String legend, Object color, Class<?> axis) {
    addLine(offset, graphType, adaptorType, legend, color, GraphStyle.LINES, currentTag.tag, axis, false, false);
  }
  
  protected void addLinePrimary(int offset, int graphType, int adaptorType, String legend, Object color, Class<?> axis) {
    addLine(offset, graphType, adaptorType, legend, color, GraphStyle.LINES, currentTag.tag, axis, true, false);
  }
  
  protected void addLineSecondary(int offset, int graphType, int adaptorType, String legend, Object color, Class<?> axis) {
    addLine(offset, graphType, adaptorType, legend, color, GraphStyle.LINES, currentTag.tag, axis, false, true);
  }
  
  protected void addLine(int offset, int graphType, int adaptorType, String legend, Object color, GraphStyle drawingStyle, Class<?> axis) {
    addLine(offset, graphType, adaptorType, legend, color, drawingStyle, currentTag.tag, axis, false, false);
  }
  
  protected void addLine(int offset, int graphType, int adaptorType, String legend, Object color, String tag, Class<?> axis) {
    addLine(offset, graphType, adaptorType, legend, color, GraphStyle.LINES, tag, axis, false, false);
  }
  
  /**
   * Appends to the last area, so at least one addArea call must come first. The stored offset is
   * absolute: with currentOffset 49 and offset 3, slot 52 is recorded. The color may be a Color, a
   * Color array or a hex string, and getColor and getSecondColor split it into a line color and an
   * optional value color.
   */
  protected void addLine(int offset, int graphType, int adaptorType, String legend, Object color, GraphStyle drawingStyle, String tag, Class<?> axis, boolean forcePrimary, boolean forceSecondary) {
    int areaIndex = areaTitles.size() - 1;
    graphTypes.get(areaIndex).add(graphType);
    graphAdaptors.get(areaIndex).add(adaptorType);
    graphOffsets.get(areaIndex).add(offset + currentOffset);
    graphLegends.get(areaIndex).add(legend);
    graphColors.get(areaIndex).add(getColor(color));
    graphStyles.get(areaIndex).add(drawingStyle);
    secondGraphColors.get(areaIndex).add(getSecondColor(color));
    graphAxes.get(areaIndex).add(axis);
    forcedPrimary.get(areaIndex).add(Boolean.valueOf(forcePrimary));
    forcedSecondary.get(areaIndex).add(Boolean.valueOf(forceSecondary));
    eventIcons.get(areaIndex).add(null);
    graphTags.get(areaIndex).add(tag);
  }
  
  /**
   * Adds an event series to the current area only. key is the default icon key for its
   * annotations.
   */
  protected void addEvents(int offset, Object color, String key, String tag, String legend) {
    int areaIndex = areaTitles.size() - 1;
    graphTypes.get(areaIndex).add(EVENT);
    graphAdaptors.get(areaIndex).add(AVERAGE);
    graphOffsets.get(areaIndex).add(offset + currentOffset);
    graphLegends.get(areaIndex).add(legend);
    graphColors.get(areaIndex).add(getColor(color));
    graphStyles.get(areaIndex).add(null);
    secondGraphColors.get(areaIndex).add(getSecondColor(color));
    graphAxes.get(areaIndex).add(null);
    forcedPrimary.get(areaIndex).add(Boolean.valueOf(false));
    forcedSecondary.get(areaIndex).add(Boolean.valueOf(false));
    graphTags.get(areaIndex).add(tag);
    eventIcons.get(areaIndex).add(key);
  }
  
  protected void addEvents(int offset, Object color, String key, String legend) {
    addEvents(offset, color, key, currentTag.tag, legend);
  }
  
  /**
   * The absolute offset is fixed from currentOffset at call time, so a later setCurrent does not
   * move it. The new template is then copied into every existing area at its last template index.
   */
  protected void addGlobalEvents(int offset, Object color, String key, String tag, String legend) {
    globalGraphTypes.add(EVENT);
    globalGraphAdaptors.add(AVERAGE);
    globalGraphOffsets.add(offset + currentOffset);
    globalGraphColors.add(getColor(color));
    globalSecondGraphColors.add(getSecondColor(color));
    globalGraphTags.add(tag);
    globalEventIcons.add(key);
    globalLegends.add(legend);
    for (int i = 0; i < areaTitles.size(); i++) {
      addGlobalEventsToArea(i, globalGraphTypes.size() - 1);
    }
  }
  
  protected void addGlobalEvents(int offset, Object color, String key, String legend) {
    addGlobalEvents(offset, color, key, currentTag.tag, legend);
  }
  
  /**
   * Walks groups in registration order and, within each group, its entries in registration order.
   * Entries whose group was never registered are left out, and the set prevents a tag from being
   * listed twice.
   */
  public String[] getTags() {
    HashSet<String> inserted = new HashSet<String>();
    ArrayList<String> result = new ArrayList<String>();
    for (DisplayGroup group: groups.values()) {
      for (Entry entry: entries.values()) {
        String currGroup = entry.groupTag;
        if (currGroup.equals(group.tag) && inserted.add(entry.tag)) {
          result.add(entry.tag);
        }
      }
    }
    return result.toArray(new String[result.size()]);
  }
  
  /**
   * Throws NullPointerException for a tag that setCurrentTag never registered; getTooltipOfTag
   * behaves the same way.
   */
  public String getNameOfTag(String tag) {
    return entries.get(tag).name;
  }
  
  public String getTooltipOfTag(String tag) {
    return entries.get(tag).tooltip;
  }

  /**
   * A String color is read as six hex digits, two each for red, green and blue, from the start of
   * the string. For a Color array, the first element is used.
   */
  private Color getColor(Object color) {
    if (color instanceof Color) {
      return (Color) color;
    }
    if (color instanceof Color[]) {
      return ((Color[])color)[0];
    }
    String c = (String)color;
    assert c.length() >= 6;
    int red = Integer.parseInt(c.substring(0, 2), 16);
    int green = Integer.parseInt(c.substring(2, 4), 16);
    int blue = Integer.parseInt(c.substring(4, 6), 16);
    return new Color(red, green, blue);
  }

  /**
   * A plain Color has no second color. A Color array gives its second element if there is one. A
   * string gives one only when it is exactly 13 characters, with a '/' at position 6 and six hex
   * digits after it. For example, "FF0000/00FF00" gives a second color of red 0, green 255, blue
   * 0.
   */
  private Color getSecondColor(Object color) {
    if (color instanceof Color) {
      return null;
    }
    if (color instanceof Color[]) {
      Color[] array = (Color[])color;
      return array.length > 1 ? array[1] : null;
    }
    String c = (String)color;
    if (c.length() != 13) {
      return null;
    }
    assert c.charAt(6) == '/';
    int red = Integer.parseInt(c.substring(7, 9), 16);
    int green = Integer.parseInt(c.substring(9, 11), 16);
    int blue = Integer.parseInt(c.substring(11, 13), 16);
    return new Color(red, green, blue);
  }

  protected abstract ResourceName getCollectionName();

  public String getIconKey() {
    return iconKey;
  }
  
  /**
   * Only the first completed call publishes its results. Loading runs outside the lock, so two
   * concurrent callers may both load, but only the first to reach the second synchronized block
   * stores its arrays.
   */
  public final void createDataSets(ProgressReporter reporter) throws IOException {
    synchronized (this) {
      if (collections != null) {
        return;
      }
    }
    TimeSeriesCollection[] result = new TimeSeriesCollection[offsets.size()];
    // Both arrays are sized by nextOffset and indexed by the shared offset. Each collection must
    // have no more series than the slots reserved for it in setCurrent.
    int[] indices = new int[nextOffset];
    int[] seriesOffsets = new int[nextOffset];
    int i = 0;
    for (ResourceName name: offsets.keySet()) {
      result[i] = (TimeSeriesCollection) name.getResourceManager().get(name, reporter);
      int offset = offsets.get(name);
      // Fills the slots of this collection's block. Example: a collection at offset 49 with 10
      // series sets entries 49 to 58 to index i and to base 49.
      for (int j = 0; j < result[i].getNrOfTimeSeries(); j++) {
        indices[offset + j] = i;
        seriesOffsets[offset + j] = offset;
      }
      i++;
    }
    ResourceName name = getResourceName();
    ResourceName converterName = name.addElement(new CreateTimestampToBookmarkConverter());
    converter = (TimestampToBookmarkConverter) name.getResourceManager().get(converterName, reporter);    
    synchronized (this) {
      if (collections == null) {
        collections = result;
        timeSeriesIndices = indices;
        timeSeriesOffsets = seriesOffsets;
      }
    }
  }
  
  /**
   * Null until createDataSets has run.
   */
  public TimestampToBookmarkConverter getTimestampConverter() {
    return converter;
  }
  
  public final ResourceName[] getDependents() {
    return offsets.keySet().toArray(new ResourceName[offsets.size()]);
  }

  public final String getTitle() {
    return title;
  }
  
  /**
   * Turns the stored absolute offset into a collection and a local index. Example: offset 52 in a
   * block starting at 49 reads series 3 of that collection. This requires createDataSets first;
   * otherwise collections is null.
   */
  private TimeSeries getTimeSeries(int areaIndex, int index) {
    int offset = graphOffsets.get(areaIndex).get(index);
    TimeSeriesCollection collection = collections[timeSeriesIndices[offset]];
    offset -= timeSeriesOffsets[offset];
    return collection.getTimeSeries(offset);
  }

  /**
   * An XYList becomes a line data set with a padded Y range, and anything else is treated as an
   * XEventList and becomes an annotation set. xOffset is added to every X value. IOException from
   * reading the series is rethrown unchecked.
   */
  public Object getGraph(int areaIndex, int index, long xOffset) {
    try {
      TimeSeries timeSeries = getTimeSeries(areaIndex, index);
      if (timeSeries instanceof XYList) {
        XYList list = (XYList)timeSeries;
        // An empty list keeps the range 0 to 2, so the storage still gets a non-zero span.
        double minY = 0;
        double maxY = 2;
        if (list.getSize() > 0) {
          minY = getAdjustedMinY(graphTypes.get(areaIndex).get(index), list.getMinY());
          maxY = getAdjustedMaxY(graphTypes.get(areaIndex).get(index), list.getMaxY());
        }
        XYListValue2DStorage storage = new XYListValue2DStorage(list, xOffset, minY, maxY);
        String legend = graphLegends.get(areaIndex).get(index);
        LineGraphVirtualDataSet dataSet = new LineGraphVirtualDataSet(legend, storage);
        dataSet.setGraphColor(graphColors.get(areaIndex).get(index));
        if (secondGraphColors.get(areaIndex).get(index) != null) {
          dataSet.setValueColor(secondGraphColors.get(areaIndex).get(index));
        }
        dataSet.setDrawingStyle(graphStyles.get(areaIndex).get(index));
        // An adaptor value outside the four known constants fails here rather than drawing with a
        // default adapter.
        switch (graphAdaptors.get(areaIndex).get(index)) {
        case AVERAGE:
          dataSet.setPresentationAdapter(null);
          break;
        case GC:
          dataSet.setPresentationAdapter(new MemoryPresentationAdapter(dataSet));
          break;
        case POS_NEG_PEAK:
          dataSet.setPresentationAdapter(GraphTools.POS_NEG_PEAK_PRESENTATION_ADAPTER);
          break;
        case PEAK:
          dataSet.setPresentationAdapter(GraphTools.MAX_PEAK_PRESENTATION_ADAPTER);
          break;
        default:
          throw new IllegalStateException("Unknown presentation adaptor tag: " + graphAdaptors.get(areaIndex).get(index));
        }
        return dataSet;
      } else {
        XEventList list = (XEventList)timeSeries;
        LineGraphAnnotationSet set = new LineGraphAnnotationSet();
        XEventListIterator it = list.getIterator();
        try {
          while (it.next()) {
            LineGraphAnnotation annotation;
            // A zero range gives a point annotation. Otherwise the annotation spans from x to x
            // plus the range, both shifted by xOffset.
            if (it.range == 0) {
              annotation = set.addInfoStamp(it.x + xOffset, getAnnotationMessage(it.data), it.data);
            } else {
              annotation = set.addInfoRange(it.x + xOffset, it.x + it.range + xOffset, getAnnotationMessage(it.data), it.data);
            }
            // An icon chosen by the subclass hook for this data item overrides the icon registered
            // for the series. If neither exists, no icon key is set.
            String annotationIconKey = getAnnotationIconKey(it.data);
            if (annotationIconKey == null) {
              annotationIconKey = eventIcons.get(areaIndex).get(index);
            }
            if (annotationIconKey != null) {
              annotation.setData(annotationIconKey);
            }
            annotation.decorate(secondGraphColors.get(areaIndex).get(index), graphColors.get(areaIndex).get(index));
          }
        } finally {
          // The iterator is closed even when reading or decorating throws.
          it.close();
        } 
        return set;
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * For both Y0_TO_105 types, a non-negative minimum is pinned to 0 and a negative one is
   * stretched by 5 percent. For example, 5 becomes 0 and -20 becomes -21.
   */
  private double getAdjustedMinY(int tag, double minY) {
    switch (tag) {
    case Y0_TO_105:
    case Y0_TO_105_PERCENT: 
      return minY >= 0 ? 0 : minY * 1.05D;
    default:
      return minY;
    }
  }
  
  /**
   * Y0_TO_105 adds 5 percent headroom, so 100 becomes 105. The percent variant also enforces a
   * floor of 10500: 5000 becomes 10500, while 12000 becomes 12600.
   */
  private double getAdjustedMaxY(int tag, double maxY) {
    switch (tag) {
    case Y0_TO_105:
      return maxY * 1.05D;
    case Y0_TO_105_PERCENT:
      return Math.max(10500, maxY * 1.05D);
    default:
      return maxY;
    }
  }
  
  /**
   * Strings are shown as they are. GC statistics become a multi-line text, and the duration is
   * multiplied by 1000 before being formatted as nanoseconds. Any other data gives null, which the
   * tooltip provider skips.
   */
  protected String getAnnotationMessage(Object data) {
    if (data instanceof String) {
      return (String)data;
    }
    if (data instanceof HeartBeatGCStatistic) {
      HeartBeatGCStatistic statistic = (HeartBeatGCStatistic) data;
      StringBuilder text = new StringBuilder();
      text.append(I18n.___2("GC Statistic"));
      text.append("\n------------\n");
      text.append(I18n.___2("Nr: {0} ({3})\nCause: {2}\nDuration: {1}", new Object[] {statistic.getGcNr(), DataFormatter.getNanosDurationText(1000L * statistic.getDuration()), statistic.getCause(), DataFormatter.getTimeStampTime(statistic.getTimeMillis(), getResourceName().getSession().getTimeZone())}));
      return text.toString();
    }
    return null;
  }
  
  /**
   * A hook for subclasses. Returning null makes getGraph fall back to the icon key registered for
   * the series.
   */
  protected String getAnnotationIconKey(@SuppressWarnings("unused") Object data) {
    return null;
  }

  /**
   * Tooltips join the messages of all selected points that carry data, one message per line. The
   * horizontal selection text formats the selected X span, truncated to a long, as a microsecond
   * duration.
   */
  public Object getToolTipProvider() {
    return new LineGraphSelectionToolTipProvider() {
      public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
        StringBuilder result = new StringBuilder();
        for (Value2D v: values) {
          Object d = graph.getData(v);
          if (d != null) {
            String msg = getAnnotationMessage(d);
            if (msg == null) {
              continue;
            }
            if (result.length() > 0) {
              result.append("\n");
            }
            result.append(getAnnotationMessage(d));
          }
        }
        return result.toString();
      }
      
      public String provideHorizontalSelectionText(double min, double max) {
        return DataFormatter.getMicrosDurationText((long)(max - min));
      }
    };
  }

  /**
   * These three accessors read the underlying series directly, so createDataSets must have run
   * first.
   */
  public long getMinX(int areaIndex, int index) {
    return getTimeSeries(areaIndex, index).getMinX();
  }
  
  public long getMaxX(int areaIndex, int index) {
    return getTimeSeries(areaIndex, index).getMaxX();
  }
  
  public int getSize(int areaIndex, int index) {
    return getTimeSeries(areaIndex, index).getSize();
  }

  /**
   * A graph tag may join several tags with '&'. The method returns false as soon as any graph
   * carrying the tag has at least one value, and true if every such graph is empty or no graph
   * carries the tag.
   */
  public boolean isEmpty(String tag) {
    String splitPattern = Pattern.quote("&");
    for (int areaIndex = 0; areaIndex < getNrOfAreas(); areaIndex++) {
      ArrayList<String> tags = graphTags.get(areaIndex);
      for (int index = 0; index < getNrOfGraphs(areaIndex); index++) {
        String[] graphTagParts = tags.get(index).split(splitPattern);
        for (String tagPart: graphTagParts) {
          if (tagPart.equals(tag)) {
            TimeSeries timeSeries = getTimeSeries(areaIndex, index);
            if (timeSeries.getSize() > 0) {
              return false;
            }
            break;
          }
        }
      }
    }
    return true;
  }
  
  public int getNrOfAreas() {
    return areaTitles.size(); 
  }
  
  /**
   * The graph count is taken from graphOffsets, which works because every per-area list has the
   * same length.
   */
  public int getNrOfGraphs(int areaIndex) {
    return graphOffsets.get(areaIndex).size();
  }
  
  public String getAreaTitle(int areaIndex) {
    return areaTitles.get(areaIndex);
  }
  
  public String getGraphLegend(int areaIndex, int index) {
    return graphLegends.get(areaIndex).get(index);
  }
  
  public Class<?> getBaseAxisModel(int areaIndex, int index) {
    return getBaseAxis(graphAxes.get(areaIndex).get(index));
  }
  
  public Class<?> getAxisModel(int areaIndex, int index) {
    return graphAxes.get(areaIndex).get(index);
  }
  
  public boolean isForcedSecondary(int areaIndex, int index) {
    return forcedSecondary.get(areaIndex).get(index);
  }
  
  public boolean isForcedPrimary(int areaIndex, int index) {
    return forcedPrimary.get(areaIndex).get(index);
  }
  
  public String[] getDefaultVisivilitySet() {
    return defaulVisibilitySet.split(Pattern.quote("|"));
  }
  
  /**
   * A graph is visible only if every '&'-separated part of its tag appears in visibilitySet. For
   * example, "general/cpu&x" checked against {"general/cpu"} leaves "x" unmatched, so the graph is
   * hidden.
   */
  public boolean[][] getGraphVisibility(String[] visibilitySet) {
    boolean[][] result = new boolean[getNrOfAreas()][];
    String splitPattern = Pattern.quote("&");
    HashSet<String> tmpTags = new HashSet<String>();
    for (int i = 0; i < result.length; i++) {
      result[i] = new boolean[getNrOfGraphs(i)];
      for (int j = 0; j < result[i].length; j++) {
        String tag = graphTags.get(i).get(j);
        String[] entryTags = tag.split(splitPattern);
        tmpTags.clear();
        tmpTags.addAll(Arrays.asList(entryTags));
        for (String entry: entryTags) {
          for (String part: visibilitySet) {
            if (part.equals(entry)) {
              tmpTags.remove(entry);
              break;
            }
          }
        }
        if (tmpTags.isEmpty()) {
          result[i][j] = true;
        }
      }
    }
    // A second pass hides the visible events of any area that has no visible non-event graph, so
    // global events alone never make an area show.
    for (int i = 0; i < result.length; i++) {
      boolean hasVisibleGraph = false;
      for (int j = 0; j < result[i].length; j++) {
        if (result[i][j] && graphTypes.get(i).get(j) != EVENT) {
          hasVisibleGraph = true;
          break;
        }
      }
      if (!hasVisibleGraph) {
        for (int j = 0; j < result[i].length; j++) {
          if (result[i][j] && graphTypes.get(i).get(j) == EVENT) {
            result[i][j] = false;
          }
        }
      }
    }
    return result;
  }

  @Override
  public EntryContext getEntryContext() {
    return null;
  }
  
  /**
   * Draws a line through only its emphasized points. Each pixel bucket collapses to one point at
   * the bucket's first X value, and for the first and last buckets the adapter searches the data
   * set for an emphasized point beyond the visible range.
   */
  private static class MemoryPresentationAdapter implements LineGraphPresentationAdapter {
    LineGraphVirtualDataSet dataSet;
    public MemoryPresentationAdapter(LineGraphVirtualDataSet dataSet) {
      this.dataSet = dataSet;
    }
    
    /**
     * Starts at the first value's X and Y and raises Y to any higher emphasized value. It adds the
     * point and returns true only if the bucket held at least one emphasized value. pixelValues
     * must not be empty.
     */
    private boolean calc(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      Value2DExtended result = new Value2DExtended(pixelValues.get(0).x, pixelValues.get(0).y);
      for (Value2D val : pixelValues) {
        if (val.emphasized) {
          result.emphasized = true;
          if (result.y < val.y) {
            result.y = val.y;
          }
        }
      }
      if (result.emphasized) {
        visibleSet.add(result);
        return true;
      }
      return false;
    }
    
    /**
     * Buckets with no emphasized value add no point.
     */
    public void createPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      calc(pixelValues, visibleSet);
    }
    
    /**
     * If the first bucket has no emphasized value, the method walks backward from the index of its
     * X value until it finds an emphasized value or nears index 0. It adds the last value read, or
     * the bucket's first value if that read gave null.
     */
    public void createFirstPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      if (!calc(pixelValues, visibleSet)) {
        Value2D result;
        long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
        do {
          result = dataSet.getValueAt(idx--);
        } while (idx > 0 && !result.emphasized);
        if (result != null) {
          visibleSet.add(new Value2DExtended(result));
        } else {
          visibleSet.add(new Value2DExtended(pixelValues.get(0)));
        }
      }
    }
    
    /**
     * Like the first-pixel case, but it walks forward toward the end of the data set, and it falls
     * back to the bucket's last value.
     */
    public void createLastPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      if (!calc(pixelValues, visibleSet)) {
        Value2D result;
        long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
        do {
          result = dataSet.getValueAt(idx++);
        } while (idx < dataSet.getSize() && !result.emphasized);
        if (result != null) {
          visibleSet.add(new Value2DExtended(result));
        } else {
          visibleSet.add(new Value2DExtended(pixelValues.get(pixelValues.size() - 1)));
        }
      }
    }
  }
  
  /**
   * Returns the first loaded collection that is a GeneralTimeSeries, or null if there is none.
   * createDataSets must have run first.
   */
  public GeneralTimeSeries getGeneralTimeSeries() {
    for (TimeSeriesCollection collection: collections) {
      if (collection instanceof GeneralTimeSeries) {
        return (GeneralTimeSeries)collection;
      }
    }
    return null;
  }
  
  /**
   * A group holds a tag prefix and a display name. getTags uses groups to order entries, and
   * getGroupName uses them to label groups.
   */
  private static class DisplayGroup {
    
    private final String tag;
    private final String name;
    
    public DisplayGroup(String tag, String name) {
      this.tag = tag;
      this.name = name;
    }
  }
  
  /**
   * A selectable tag with its display name and tooltip. groupTag is the prefix before the first
   * '/' of the tag.
   */
  private static class Entry {
    
    private final String tag;
    private final String groupTag;
    private final String name;
    private final String tooltip;
    
    public Entry(String tag, String groupTag, String name, String tooltip) {
      this.tag = tag;
      this.groupTag = groupTag;
      this.name = name;
      this.tooltip = tooltip;
    }
  }
}
