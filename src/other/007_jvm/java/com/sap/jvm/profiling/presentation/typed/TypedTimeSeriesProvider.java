package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.typed.entries.ThroughputDiff;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.Elements.CreateGeneralTimeSeries;
import com.sap.jvm.profiling.snapshot.util.Elements.CreateTimestampToBookmarkConverter;
import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation.Severity;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYListValue2DStorage;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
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
 * Provider of typed time series, which are arranged in areas of line graphs
 * and event annotations and grouped by display tags.
 */
public abstract class TypedTimeSeriesProvider extends ProviderResource {

  /**
   * Graph types and adaptor types are separate numbering schemes that reuse values 0..2. These
   * fields must stay constant expressions because the switch statements use them as case labels.
   */
  protected final int Y0_TO_105 = 0;
  protected final int Y0_TO_105_PERCENT = 1;
  protected final int FULL = 2;

  /**
   * Event series use their own graph type, so getGraphVisibility can tell them apart from line
   * graphs.
   */
  private final int EVENT = 3;

  protected final int PEAK = 0; 
  protected final int AVERAGE = 1;  

  private final int GC = 2;

  private final String title;
  private final String iconKey;

  private TimeSeriesCollection [] collections;
  private int currentOffset;
  private int nextOffset;

  private Entry currentTag;

  private final HashMap<ResourceName, Integer> offsets;

  private final ArrayList<String> areaTitles;
  private final ArrayList<ArrayList<Integer>> graphOffsets;
  private final ArrayList<ArrayList<Color>> graphColors;
  private final ArrayList<ArrayList<Color>> secondGraphColors;
  private final ArrayList<ArrayList<String>> graphLegends;
  private final ArrayList<ArrayList<Class<?>>> graphAxes;
  private final ArrayList<ArrayList<String>> eventIcons;
  private final ArrayList<ArrayList<Integer>> graphTypes;
  private final ArrayList<ArrayList<String>> graphTags;
  private final ArrayList<ArrayList<Integer>> graphAdaptors;
  private final ArrayList<Integer> globalGraphOffsets;
  private final ArrayList<Color> globalGraphColors;
  private final ArrayList<Color> globalSecondGraphColors;
  private final ArrayList<String> globalEventIcons;
  private final ArrayList<Integer> globalGraphTypes;
  private final ArrayList<String> globalGraphTags;
  private final ArrayList<Integer> globalGraphAdaptors;

  private int [] timeSeriesIndices;
  private int [] timeSeriesOffsets;
  private final String defaulVisibilitySet;
  private TimestampToBookmarkConverter converter;
  private final HashMap<String, DisplayGroup> groups;
  private final HashMap<String, Entry> entries;

  /**
   * Constructor
   * @param key - The resource name
   * @param title - The title
   * @param iconKeyBase - The icon
   * @param defaulVisibilitySet - the default visibility set, separated by '|'
   */
  public TypedTimeSeriesProvider(ResourceName key, String title, String iconKeyBase, String defaulVisibilitySet) {
    super(key);
    this.title = title;
    iconKey = iconKeyBase;
    this.defaulVisibilitySet = defaulVisibilitySet;
    offsets = new HashMap<ResourceName, Integer>();
    areaTitles = new ArrayList<String>();
    graphTypes = new ArrayList<ArrayList<Integer>>();
    graphAdaptors = new ArrayList<ArrayList<Integer>>();
    graphOffsets = new ArrayList<ArrayList<Integer>>();
    graphColors = new ArrayList<ArrayList<Color>>();
    secondGraphColors = new ArrayList<ArrayList<Color>>();
    graphLegends = new ArrayList<ArrayList<String>>();
    graphAxes = new ArrayList<ArrayList<Class<?>>>();
    eventIcons = new ArrayList<ArrayList<String>>();
    graphTags = new ArrayList<ArrayList<String>>();
    globalEventIcons = new ArrayList<String>();
    globalGraphColors = new ArrayList<Color>();
    globalGraphOffsets = new ArrayList<Integer>();
    globalGraphTags = new ArrayList<String>();
    globalSecondGraphColors = new ArrayList<Color>();
    globalGraphTypes = new ArrayList<Integer>();
    globalGraphAdaptors = new ArrayList<Integer>();
    // Insertion-ordered maps keep getTags in registration order.
    groups = new LinkedHashMap<String, TypedTimeSeriesProvider.DisplayGroup>();
    entries = new LinkedHashMap<String, TypedTimeSeriesProvider.Entry>();
  }

  /**
   * Adds a new group
   * @param tag - the tag
   * @param name - the name
   */
  public void addGroup(String tag, String name) {
    // With assertions disabled, a duplicate tag replaces the existing group.
    assert !groups.containsKey(tag);
    groups.put(tag, new DisplayGroup(tag, name));
  }

  /**
   * returns the group name
   * @param tag - the tag
   * @return tag or the displayed name for the tag
   */
  public String getGroupName(String tag) {
    DisplayGroup result = groups.get(tag);
    return result == null ? tag : result.name;
  }

  /**
   * Appends the general time series  
   */
  protected void addGeneralTimeSeries() {
    // Reserves 10 offsets for the general series; the lines and events below use local offsets
    // 0..9.
    setCurrent(getResourceName().addElement(new CreateGeneralTimeSeries()), 10);

    addGroup("general", I18n.___2("General Information"));
    addArea(I18n.___2("General"), "general/cpu", I18n.___2("CPU and Java memory graphs"));
    addLine(0, Y0_TO_105_PERCENT, AVERAGE, I18n.___2("CPU Time"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
    addLine(1, Y0_TO_105_PERCENT, GC, I18n.___2("Java Memory"), new Color [] {
        ProfilingColors.ALLOCATION_COLOR, ProfilingColors.GC_COLOR }, PercentageAxisModel.class);

    addArea(I18n.___2("JIT"), "general/jit", I18n.___2("Shows JIT Compiler utilization"));
    addLine(0, Y0_TO_105, AVERAGE, I18n.___2("CPU Time"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
    addLine(2, Y0_TO_105, AVERAGE, I18n.___2("JIT usage"), ProfilingColors.JIT_CPU_GRAPH_COLOR, PercentageAxisModel.class);

    addArea(I18n.___2("I/O"), "general/io", I18n.___2("Shows overall IO activity for files and networks"));
    addLine(3, Y0_TO_105, AVERAGE, I18n.___2("File I/O"), ProfilingColors.FILE_IO_COLOR, ThroughputDiff.class);
    addLine(4, Y0_TO_105, AVERAGE, I18n.___2("Network I/O"), ProfilingColors.NETWORK_IO_COLOR, ThroughputDiff.class);

    // The alert events are global, so they also appear in the three areas already added above and
    // in any area added later.
    setCurrentTag("general/alerts", I18n.___2("Alerts"), I18n.___2("Shows alert indications in all graphs"));
    // An annotation is built only to read the border color that its severity uses.
    addGlobalEvents(5, new LineGraphAnnotation(Severity.ERROR, null, 0.0).getBorderColor(),
        "navigation/delete.gif");
    addGlobalEvents(6, new LineGraphAnnotation(Severity.WARNING, null, 0.0).getBorderColor(),
        "decorators/warning.gif");
    addGlobalEvents(7, new LineGraphAnnotation(Severity.INFO, null, 0.0).getBorderColor(),
        "decorators/info.gif");
    // Range events take a pair of colors: the border color comes first and the fill color second.
    addGlobalEvents(8, new Color[] {ProfilingColors.PROFILING_RANGE_BORDER_COLOR, ProfilingColors.PROFILING_RANGE_COLOR}, "views/monitors.gif");
    addGlobalEvents(9, new Color[] {ProfilingColors.DEBUGGING_RANGE_BORDER_COLOR, ProfilingColors.DEBUGGING_RANGE_COLOR}, "profiling/debug.gif");
  }

  /**
   * Sets the current resource to append to
   * @param name - the resource name
   * @param nrOfSeries - number of time series offsets reserved for the resource
   */
  protected void setCurrent(ResourceName name, int nrOfSeries) {
    // Each distinct resource reserves a block of nrOfSeries global offsets, handed out in call
    // order. For example, a first resource with 10 series gets 0..9 and a second with 5 gets
    // 10..14. Selecting an already known resource again reuses its block without reserving more.
    Integer offset = offsets.get(name); 
    if (offset == null) {
      currentOffset = nextOffset;
      nextOffset += nrOfSeries;
      offsets.put(name, currentOffset);
    }
    else {
      currentOffset = offset;
    }
  }

  /**
   * Sets the current tag
   * @param tag - the tag
   * @param name - the name
   * @param tooltip - the tooltip
   */
  protected void setCurrentTag(String tag, String name, String tooltip) {
    assert !entries.containsKey(tag);
    // The tag must contain '/'; the part before it names a group that must already be added.
    // Without a '/', substring throws StringIndexOutOfBoundsException.
    String groupTag = tag.substring(0, tag.indexOf('/'));
    assert groups.containsKey(groupTag);
    currentTag = new Entry(tag, groupTag, name, tooltip);
    entries.put(tag, currentTag);
  }

  /**
   * Starts a new area
   * @param areaTitle - the area title
   */
  protected void addArea(String areaTitle) {
    // Every per-area list gets one new entry here, and every later add appends to all of them. The
    // lists must stay index-aligned, since graph index j refers to position j in each list.
    areaTitles.add(areaTitle);
    graphTypes.add(new ArrayList<Integer>());
    graphAdaptors.add(new ArrayList<Integer>());
    graphOffsets.add(new ArrayList<Integer>());
    graphLegends.add(new ArrayList<String>());
    graphColors.add(new ArrayList<Color>());
    secondGraphColors.add(new ArrayList<Color>());
    graphAxes.add(new ArrayList<Class<?>>());
    graphTags.add(new ArrayList<String>());
    eventIcons.add(new ArrayList<String>());
    // Global events registered before this area are replayed into it. Together with the loop in
    // addGlobalEvents, this puts every global event into every area regardless of call order.
    for (int i = 0; i < globalGraphTags.size(); ++i) {
      addGlobalEventsToArea(areaTitles.size() - 1, i);
    }
  }

  /**
   * Copies one global event series into an area so it keeps the same index in every parallel
   * per-area list. The legend is "" and the axis is null, because event series have neither.
   */
  private void addGlobalEventsToArea(int areaIndex, int index) {
    graphTypes.get(areaIndex).add(globalGraphTypes.get(index));
    graphAdaptors.get(areaIndex).add(globalGraphAdaptors.get(index));
    graphOffsets.get(areaIndex).add(globalGraphOffsets.get(index));
    graphColors.get(areaIndex).add(globalGraphColors.get(index));
    graphLegends.get(areaIndex).add("");
    secondGraphColors.get(areaIndex).add(globalSecondGraphColors.get(index));
    graphAxes.get(areaIndex).add(null);
    graphTags.get(areaIndex).add(globalGraphTags.get(index));
    eventIcons.get(areaIndex).add(globalEventIcons.get(index));
  }

  /**
   * Start a new area
   * @param areaTitle - the area title
   * @param tag - the display hierarchical grouping tag of the area (format of '&lt;group&gt;/tag')
   * @param tooltip - the area's tooltip
   */
  protected void addArea(String areaTitle, String tag, String tooltip) {
    setCurrentTag(tag, areaTitle, tooltip);
    addArea(areaTitle);
  }

  /**
   * Appends a line graph to the current area with the current tag 
   * @param offset - the offset to the current data
   * @param graphType - the type of the graph (must be one of the constants. FULL, Y0_TO_105, ...)
   * @param adaptorType - the adaptor
   * @param legend - the displayed legend for the graph
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param axis - the axis type
   */
  protected void addLine(int offset, int graphType, int adaptorType, String legend, Object color, Class<?> axis) {
    // Requires a prior setCurrentTag or three-argument addArea, otherwise currentTag is null.
    addLine(offset, graphType, adaptorType, legend, color, currentTag.tag, axis);
  }

  /**
   * Appends a line graph to the current area
   * @param offset - the offset to the current data
   * @param graphType - the type of the graph (must be one of the constants. FULL, Y0_TO_105, ...)
   * @param adaptorType - the adaptor
   * @param legend - the displayed legend for the graph
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param tag - the display hierarchical grouping tag of the graph (format of '&lt;tag&gt;/&lt;sub-tag&gt;/...')
   * @param axis - the axis type
   */
  protected void addLine(int offset, int graphType, int adaptorType, String legend, 
      Object color, String tag, Class<?> axis) {
    // Requires a prior addArea. With no area, index -1 makes get throw IndexOutOfBoundsException.
    int areaIndex = areaTitles.size() - 1;
    graphTypes.get(areaIndex).add(graphType);
    graphAdaptors.get(areaIndex).add(adaptorType);
    graphOffsets.get(areaIndex).add(offset + currentOffset);
    graphLegends.get(areaIndex).add(legend);
    graphColors.get(areaIndex).add(getColor(color));
    secondGraphColors.get(areaIndex).add(getSecondColor(color));
    graphAxes.get(areaIndex).add(axis);
    eventIcons.get(areaIndex).add(null);
    graphTags.get(areaIndex).add(tag);
  }

  /**
   * Appends an events graph to the current area
   * @param offset - the offset to the current data
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param key - the icon key
   * @param tag - the display hierarchical grouping tag of the events (format of '&lt;group&gt;/tag')
   */
  protected void addEvents(int offset, Object color, String key, String tag) {
    int areaIndex = areaTitles.size() - 1;
    graphTypes.get(areaIndex).add(EVENT);
    graphAdaptors.get(areaIndex).add(AVERAGE);
    graphOffsets.get(areaIndex).add(offset + currentOffset);
    graphLegends.get(areaIndex).add(null);
    graphColors.get(areaIndex).add(getColor(color));
    secondGraphColors.get(areaIndex).add(getSecondColor(color));
    graphAxes.get(areaIndex).add(null);
    graphTags.get(areaIndex).add(tag);
    eventIcons.get(areaIndex).add(key);
  }

  /**
   * Appends an events graph to the current area with the current tag 
   * @param offset - the offset to the current data
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param key - the icon key
   */
  protected void addEvents(int offset, Object color, String key) {
    addEvents(offset, color, key, currentTag.tag);
  }

  /**
   * Appends global events graph to the all areas
   * @param offset - the offset to the current data
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param key - the icon key
   * @param tag - the display hierarchical grouping tag of the events (format of '&lt;group&gt;/tag')
   */
  protected void addGlobalEvents(int offset, Object color, String key, String tag) {
    globalGraphTypes.add(EVENT);
    globalGraphAdaptors.add(AVERAGE);
    globalGraphOffsets.add(offset + currentOffset);
    globalGraphColors.add(getColor(color));
    globalSecondGraphColors.add(getSecondColor(color));
    globalGraphTags.add(tag);
    globalEventIcons.add(key);
    // Back-fills the new global event into all areas that already exist. Its offset is fixed now
    // from the current resource's offset.
    for (int i = 0; i < areaTitles.size(); ++i) {
      addGlobalEventsToArea(i, globalGraphTypes.size() - 1);
    }
  }

  /**
   * Appends global events graph to the all areas
   * @param offset - the offset to the current data
   * @param color -  a color, Block of colors or a 6-digit hex code
   * @param key - the icon key
   */
  protected void addGlobalEvents(int offset, Object color, String key) {
    addGlobalEvents(offset, color, key, currentTag.tag);
  }

  /**
   * Gets all tags, ordered by their groups and then by the order in which they were appended 
   * @return all tags
   */
  public String[] getTags() {
    // Groups form the outer loop, so tags are ordered by group insertion first, then by entry
    // insertion; both maps are LinkedHashMaps. Entries whose group was never added are left out.
    HashSet<String> inserted = new HashSet<String>();
    ArrayList<String> result = new ArrayList<String>();

    for (DisplayGroup group : groups.values()) {
      for (Entry entry : entries.values()) {
        String currGroup = entry.groupTag;
        if (currGroup.equals(group.tag)) {
          if (inserted.add(entry.tag)) {
            result.add(entry.tag);
          }
        }
      }
    }

    return result.toArray(new String[result.size()]);
  }

  /**
   * Gets the legend's display text of a graph displayed in the time series
   * @param tag - the tag
   * @return the display text
   */
  public String getNameOfTag(String tag) {
    // An unknown tag makes get return null and this throws NullPointerException.
    return entries.get(tag).name;
  }

  /**
   * Gets the legend's tooltip text of a graph displayed in the time series
   * @param tag - the tag
   * @return the tooltip text
   */
  public String getTooltipOfTag(String tag) {
    return entries.get(tag).tooltip;
  }

  private Color getColor(Object color) {
    if (color instanceof Color) {
      return (Color) color;
    }

    if (color instanceof Color []) {
      return ((Color [])color) [0];
    }

    // A string color is read as six hex digits "RRGGBB". For example, "FF8000" gives red 255,
    // green 128, blue 0. A Color array uses its first element, and a null color fails with
    // NullPointerException on length().
    String c = (String) color;
    assert c.length() >= 6;

    int red = Integer.parseInt(c.substring(0, 2), 16);
    int green = Integer.parseInt(c.substring(2, 4), 16);
    int blue = Integer.parseInt(c.substring(4, 6), 16);
    return new Color(red, green, blue);
  }

  private Color getSecondColor(Object color) {
    if (color instanceof Color) {
      return null;
    }

    if (color instanceof Color []) {
      Color [] array = (Color []) color;
      return array.length > 1 ? ((Color [])color) [1]: null;
    }

    // Only the 13-character form "RRGGBB/RRGGBB" carries a second color, which is read from the
    // part after the '/'. Any other length yields no second color.
    String c = (String) color;
    if (c.length() != 13) {
      return null;
    }

    assert c.charAt(6) == '/';

    int red = Integer.parseInt(c.substring(7, 9), 16);
    int green = Integer.parseInt(c.substring(9, 11), 16);
    int blue = Integer.parseInt(c.substring(11, 13), 16);
    return new Color(red, green, blue);
  }

  /**
   * The collection resource name dependent on the profile
   * @return the collection resource name
   */
  protected abstract ResourceName getCollectionName();

  @Override
  public String getIconKey() {
    return iconKey;
  }

  /**
   * Gets all collections and time series offsets of the resources
   */
  public final void createDataSets(ProgressReporter reporter) throws IOException {
    // Early exit once data is published. The loading below runs outside the lock, so concurrent
    // callers may each load, but only the first result is stored.
    synchronized (this) {
      if (collections != null) {
        return;
      }
    }

    TimeSeriesCollection [] result = new TimeSeriesCollection [offsets.size()];
    // Both arrays are sized by all reserved offsets. Only slots below each collection's actual
    // series count are filled, so slots beyond that keep the default 0.
    int [] indices = new int [nextOffset]; 
    int [] seriesOffsets = new int [nextOffset]; 

    int index = 0;
    // Collection indices follow the iteration order of offsets, and the same pass records them, so
    // the table and the array stay consistent.
    for (ResourceName name : offsets.keySet()) {
      result[index] = ((TimeSeriesCollection) name.getResourceManager().get(name, reporter));
      int offset = offsets.get(name);
      for (int i = 0; i < result[index].getNrOfTimeSeries(); ++i) {
        indices[offset + i] = index;
        seriesOffsets[offset + i] = offset;
      }
      ++index;
    }

    ResourceName name = getResourceName();
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
    ResourceName converterName = manager.getBaseSnapshotName(name).addElement(
        new CreateTimestampToBookmarkConverter());
    converter = (TimestampToBookmarkConverter) name.getResourceManager().get(converterName, reporter);

    // Publishes all three arrays together and only if no other caller did so first, so collections
    // and the index tables always belong to one load.
    synchronized (this) {
      if (collections == null) {
        collections = result;
        timeSeriesIndices = indices;
        timeSeriesOffsets = seriesOffsets;
      }
    }
  }

  public TimestampToBookmarkConverter getTimestampConverter() {
    return converter;
  }

  @Override
  public final ResourceName[] getDependents() {
    // Every resource that has reserved offsets is a dependent.
    return offsets.keySet().toArray(new ResourceName[offsets.size()]);
  }

  @Override
  public final String getTitle() {
    return title;
  }

  /**
   * Maps a graph's global offset to its series: the collection index comes from timeSeriesIndices,
   * and subtracting the collection's base offset gives the local series index. For example, global
   * offset 12 in a collection based at 10 yields series 2 of that collection. Requires
   * createDataSets to have completed, otherwise collections is null.
   */
  private TimeSeries getTimeSeries(int areaIndex, int index) {
    int offset = graphOffsets.get(areaIndex).get(index);
    TimeSeriesCollection collection = collections[timeSeriesIndices[offset]];
    offset -= timeSeriesOffsets[offset]; 
    return collection.getTimeSeries(offset);
  }

  /**
   * Get the line graph for line graphs.
   * @param areaIndex - the area index
   * @param index - the graph index in the area
   * @param xOffset - the x offset of the graph
   * @return the dataset for line graphs and a set of annotations for event series
   */
  public Object getGraph(int areaIndex, int index, long xOffset) {
    try {
      TimeSeries timeSeries = getTimeSeries(areaIndex, index);
      if (timeSeries instanceof XYList) {
        XYList list = (XYList) timeSeries;
        double minY = getAdjustedMinY(graphTypes.get(areaIndex).get(index), list.getMinY());
        double maxY = getAdjustedMaxY(graphTypes.get(areaIndex).get(index), list.getMaxY());
        XYListValue2DStorage storage = new XYListValue2DStorage(list, xOffset, minY, maxY);
        String legend = graphLegends.get(areaIndex).get(index);
        LineGraphVirtualDataSet dataSet = new LineGraphVirtualDataSet(legend, storage);
        dataSet.setGraphColor(graphColors.get(areaIndex).get(index));
        if (secondGraphColors.get(areaIndex).get(index) != null) {
          dataSet.setValueColor(secondGraphColors.get(areaIndex).get(index));
        }
        int adaptor = graphAdaptors.get(areaIndex).get(index);
        // Adaptor values other than PEAK, AVERAGE and GC are rejected when the graph is built, not
        // when it is registered.
        switch (adaptor) {
        case PEAK:
          dataSet.setPresentationAdapter(new MaxPeakPresentationAdapeter());
          break;

        case AVERAGE:
          dataSet.setPresentationAdapter(null);
          break;

        case GC:
          dataSet.setPresentationAdapter(new MemoryPresentationAdapter(dataSet));
          break;

        default:
          throw new IllegalStateException("Unknown presentation adaptor tag: " + adaptor);
        }

        return dataSet;
      }

      // Anything that is not an XYList must be an XEventList, otherwise the cast throws
      // ClassCastException.
      XEventList list = (XEventList) timeSeries;
      LineGraphAnnotationSet set = new LineGraphAnnotationSet();
      XEventListIterator it = list.getIterator();

      try {
        while (it.next()) {
          LineGraphAnnotation annotation;
          // A zero range marks a point event. Otherwise the event spans x to x + range, and both
          // ends are shifted by xOffset.
          if (it.range == 0) {
            annotation = set.addInfoStamp(it.x + xOffset, getAnnotationMessage(it.data), it.data);
          }
          else {
            annotation = set.addInfoRange(it.x + xOffset, it.x + it.range + xOffset, 
                getAnnotationMessage(it.data), it.data);
          }

          // An icon chosen from the event's own data takes precedence over the icon registered for
          // the series.
          String annotationIconKey = getAnnotationIconKey(it.data);
          if (annotationIconKey == null) {
            annotationIconKey = eventIcons.get(areaIndex).get(index);
          }
          if (annotationIconKey != null) {
            annotation.setData(ImageRepository.getImageURI(annotationIconKey));
          }

          annotation.decorate(null, secondGraphColors.get(areaIndex).get(index),
              graphColors.get(areaIndex).get(index));
        }
      }
      finally {
        // The iterator is closed even when building an annotation throws.
        it.close();
      }

      return set;

    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private double getAdjustedMinY(int tag, double minY) {
    switch (tag) {
    case Y0_TO_105:
      // Forces the axis to include 0, while negative minima are kept.
      return Math.min(0, minY);

    case Y0_TO_105_PERCENT:
      return Math.min(0, minY);

    default:
      return minY;
    }
  }

  private double getAdjustedMaxY(int tag, double maxY) {
    switch (tag) {
    case Y0_TO_105:
      // Adds 5% headroom, so a maximum of 200 gives an axis top of 210.
      return maxY * 1.05;

    case Y0_TO_105_PERCENT:
      // Keeps the axis top at 10500 or more. A maximum of 2000 gives 10500, while 12000 gives
      // 12600.
      return Math.max(10500, maxY * 1.05);

    default:
      return maxY;
    }
  }

  /**
   * Builds the annotation message
   * @param data - the data
   * @return the message
   */
  protected String getAnnotationMessage(Object...data) {
    StringBuilder text = new StringBuilder();

    // Each String becomes one line, and GC statistics become a block of lines. Other types
    // contribute nothing. The single trailing newline is then cut, so an input with nothing usable
    // yields "".
    for (int i = 0; i < data.length; ++i) {
      if (data[i] instanceof String) {
        text.append((String)data[i]);
        text.append('\n');
      }
      else if (data[i] instanceof HeartBeatGCStatistic) {
        HeartBeatGCStatistic statistic = (HeartBeatGCStatistic) data[i];
        text.append(I18n.___2("GC Statistic"));
        text.append("\n------------\n");
        // Duration is multiplied by 1000 before formatting as nanoseconds, so getDuration is taken
        // to be in microseconds. Placeholder {3} puts the timestamp beside the number.
        text.append(I18n.___3("Nr: {0} ({3})\nCause: {2}\nDuration: {1}\n",  
            statistic.getGcNr(),
            DataFormatter.getNanosDurationText(1000L * statistic.getDuration()),
            statistic.getCause(), 
            DataFormatter.getTimeStampTime(statistic.getTimeMillis())
        ));
      }
    }
    if (text.length() > 0) {
      assert text.charAt(text.length() - 1) == '\n';
      text.setLength(text.length() - 1);
    }
    return text.toString();
  }

  /**
   * Get the icon key
   * @param data - the data
   * @return the icon
   */
  protected String getAnnotationIconKey(Object data) {
    return null;
  }

  public Object getToolTipProvider() {
    return new LineGraphSelectionToolTipProvider() {
      @Override
      public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
        List<Object> data = new ArrayList<Object>();
        for (Value2D v : values) {
          Object d = graph.getData(v);
          if (d != null) {
            data.add(d);
          }
        }
        return data.size() > 0 ? getAnnotationMessage(data.toArray()) : "";
      }

      @Override
      public String provideHorizontalSelectionText(double min, double max) {
        // The x span is formatted as microseconds.
        return DataFormatter.getMicrosDurationText((long) (max - min));
      }
    };
  }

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
   * Gets the number of areas
   * @return the number of areas
   */
  public int getNrOfAreas() {
    return areaTitles.size();
  }

  /**
   * Gets the number of graphs in the specified area 
   * @param areaIndex - the area index
   * @return the number of graphs
   */
  public int getNrOfGraphs(int areaIndex) {
    return graphOffsets.get(areaIndex).size();
  }

  /**
   * Gets the area title
   * @param areaIndex - the area index
   * @return the area title
   */
  public String getAreaTitle(int areaIndex) {
    return areaTitles.get(areaIndex);
  }

  /**
   * Gets the axis type for a graph in the specified area 
   * @param areaIndex - the area index
   * @param index - the graph index in the area
   * @return the type
   */
  public Class<?> getAxisModel(int areaIndex, int index) {
    return graphAxes.get(areaIndex).get(index);
  }

  /**
   * Gets the default visibility set for the graphs.
   * @return the visibility set
   */
  public String [] getDefaultVisivilitySet() {
    // String.split takes a regex, in which '|' means alternation, so it is quoted to split on the
    // literal character.
    return defaulVisibilitySet.split(Pattern.quote("|"));
  }

  /**
   * For a definition set ('&lt;group&gt;/&lt;name&gt;') a boolean field is returned, which tells
   * whether each graph is visible.
   * A graph is visible if all of its '&amp;'-separated tags are contained in the set. Event graphs
   * are hidden in areas without any visible non-event graph.
   * @param visibilitySet - the definition set
   * @return field with booleans
   */
  public boolean[][] getGraphVisibility(String [] visibilitySet) {
    boolean [][] result = new boolean [getNrOfAreas()] [];
    String splitPattern = Pattern.quote("&");
    HashSet<String> tmpTags = new HashSet<String>();

    for (int i = 0; i < result.length; ++i) {
      result[i] = new boolean [getNrOfGraphs(i)];
      for (int j = 0; j < result[i].length; ++j) {
        String tag = graphTags.get(i).get(j);
        // A graph may carry several '&'-separated tags and is visible only if every one of them is
        // in the set. For example, "a/x&b/y" needs both "a/x" and "b/y".
        String [] entryTags = tag.split(splitPattern);
        tmpTags.clear();
        tmpTags.addAll(Arrays.asList(entryTags));

        for (String entry : entryTags) {
          for (String part : visibilitySet) {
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

    // Second pass: event series are hidden in areas where no line graph is visible, so an area
    // never shows events alone.
    for (int i = 0; i < result.length; ++i) {
      boolean hasVisibleGraph = false;
      for (int j = 0; j < result[i].length; ++j) {
        if (result[i][j] && graphTypes.get(i).get(j) != EVENT) {
          hasVisibleGraph = true;
          break;
        }
      }
      if (!hasVisibleGraph) {
        for (int j = 0; j < result[i].length; ++j) {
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
   * Presentation adapter to high light peaks and present the peak values
   */
  public static class MaxPeakPresentationAdapeter implements LineGraphPresentationAdapter {

    /**
     * With fewer than 4 pixel values, all are kept. Otherwise only the first value, the highest
     * value (first one wins on ties) and the last value are kept, and the last is dropped when it
     * is the maximum or equals its height.
     */
    private void calc(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      if (pixelValues.size() < 4) {
        for (Value2D v : pixelValues) {
          visibleSet.add(new Value2DExtended(v));
        }
      }
      else {
        Value2D first = pixelValues.get(0);
        visibleSet.add(new Value2DExtended(first));
        Value2D max = first;
        Value2D lastSeen = null;
        for (int i = 1; i < pixelValues.size(); ++i) {
          lastSeen = pixelValues.get(i);
          if (lastSeen.y > max.y) {
            max = lastSeen;
          }
        }
        if (max != first) {
          visibleSet.add(new Value2DExtended(max));
        }
        if (lastSeen != max && lastSeen.y != max.y) {
          visibleSet.add(new Value2DExtended(lastSeen));
        }
      }
    }

    @Override
    public void createPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      calc(pixelValues, visibleSet);
    }

    @Override
    public void createLastPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      calc(pixelValues, visibleSet);
    }

    @Override
    public void createFirstPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      calc(pixelValues, visibleSet);
    }
  }

  /**
   * Presentation adapter for the memory.
   * It keeps emphasized values and otherwise searches the nearest emphasized neighbor.
   */
  private static class MemoryPresentationAdapter implements LineGraphPresentationAdapter {

    LineGraphVirtualDataSet dataSet;

    public MemoryPresentationAdapter(LineGraphVirtualDataSet dataSet) {
      this.dataSet = dataSet;
    }

    private boolean calc(List<Value2D> pixelValues, List<Value2DExtended> visibleSet) {
      // Starts from the first pixel's x and y, and only emphasized values can raise y. Nothing is
      // added when no value in the pixel is emphasized.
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

    @Override
    public void createPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      calc(pixelValues, visibleSet);
    }

    @Override
    public void createFirstPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      if (!calc(pixelValues, visibleSet)) {
        // Walks backwards through the data set from this pixel's x until it reaches an emphasized
        // value or index 0. It keeps the last value read even if that value is not emphasized.
        long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
        Value2D result;
        do {
          result = dataSet.getValueAt(idx--);
        } while (idx > 0 && !result.emphasized); 
        if (result != null) {
          visibleSet.add(new Value2DExtended(result));
        }
        else {
          visibleSet.add(new Value2DExtended(pixelValues.get(0)));
        }
      }
    }

    @Override
    public void createLastPixelValue(List<Value2D> pixelValues,
        List<Value2DExtended> visibleSet) {
      if (!calc(pixelValues, visibleSet)) {
        // Walks forwards from this pixel's x until it reaches an emphasized value or the end of
        // the data. If the lookup yields null, the pixel's last value is used instead.
        long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
        Value2D result;
        do {
          result = dataSet.getValueAt(idx++);
        } while (idx < dataSet.getSize() && !result.emphasized); 
        if (result != null) {
          visibleSet.add(new Value2DExtended(result));
        }
        else {
          visibleSet.add(new Value2DExtended(pixelValues.get(pixelValues.size() - 1)));
        }
      }
    }
  }

  /**
   * A named group of display tags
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
   * A tagged display entry belonging to a group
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
