/*
 * Builds the graphical GC view's layout of time series from a selection carried in the resource
 * name, using the default selection when the element before the last is not a selection element.
 * The constructor computes which area tags are visible, then registers one group with one area per
 * selected area and its graphs, three global event series and the general series. Colors come from
 * a pool that is rewound before each area, while a few series indices get fixed colors. GC
 * annotations supply their own text and an icon chosen by an integer key.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesMetaData;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.List;

/**
 * <code>TypedTimeSeriesProvider</code> for gc time series data of graphical views.
 */
public final class GcTimeSeriesProvider extends TypedTimeSeriesProvider {

  /**
   * Color source for getColor; default lookups call getNext, so the pool's position advances with
   * each graph and is rewound by resetColorPool.
   */
  private final ColorPool colPool = ColorPool.getPool();
  
  /**
   * Creates a new <code>GcTimeSeriesProvider</code> for a given <code>ResourceName</code>.
   * 
   * @param resName The <code>ResourceName</code>
   */
  public GcTimeSeriesProvider(ResourceName resName) {
    // The visibility argument is computed by a static helper because instance methods cannot run
    // before the superclass constructor has returned.
    super(resName, 
          I18n._ts(I18n.TextType.XTBS, "GCs (Graphical)"),
          "views/graph.gif",
          getDefaultVisibility(resName));
    
    addSelectedTimeSeries(getTimeSeriesSelection(resName));
    setCurrentTag("gc/markers", I18n._s("Markers"), I18n._s("Shows indications for important GC events in all graphs"));
    
    // Border colors are taken from temporary annotations so each global marker series uses the
    // color of its annotation severity.
    addGlobalEvents(698, 
                    new LineGraphAnnotation(LineGraphAnnotation.Severity.INFO, null, 0.0).getBorderColor(),
                    "decorators/info_small.gif",
                    I18n._s("GC infos"));
    addGlobalEvents(699,
                    new LineGraphAnnotation(LineGraphAnnotation.Severity.WARNING, null, 0.0).getBorderColor(),
                    "decorators/warning.gif",
                    I18n._s("GC warnings"));
    addGlobalEvents(700,
                    new LineGraphAnnotation(LineGraphAnnotation.Severity.ERROR, null, 0.0).getBorderColor(),
                    "navigation/delete_small.gif",
                    I18n._s("GC errors"));
    
    addGeneralTimeSeries();
  }
  
  private void addSelectedTimeSeries(GcTimeSeriesSelection attributesSelection) {
    setCurrent(getCollectionName(), 717);
    addGroup("gc", I18n._s("GC Attributes"));
    
    List<GcTimeSeriesSelection.Area> graphAreas = attributesSelection.getAreas();
    // Each area is added before its graphs, so the graphs added in the inner loop belong to that
    // area.
    for (int areaIdx = 0; areaIdx < graphAreas.size(); areaIdx++) {
      GcTimeSeriesSelection.Area area =  graphAreas.get(areaIdx);
      
      addArea(area.getTitle(), area.getTag(), area.getDescription());
      // Rewinding per area makes every area's pool-colored graphs start from the same color;
      // without it colors would continue from the previous area.
      resetColorPool();
      
      int[] series = area.getTimeSeries();
      boolean[] secondary = area.getSecondary();
      
      // The series and secondary arrays are parallel, so secondary must be at least as long as
      // series.
      for (int i = 0; i < series.length; i++) {
        addGraph(series[i], secondary[i]);
      }
    }
  }

  private void addGraph(int seriesIdx, boolean secondary) {
    ProfilingSession session = getResourceName().getSession();
    
    // The series index is used directly as an array index; a null attribute means the series is
    // not a line, and only 701 then becomes an event series, while other such indices add nothing.
    Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[seriesIdx];
    if (attribute != null) {
      if (secondary) {
        addLineSecondary(seriesIdx,
                         0,
                         getPresentation(seriesIdx),
                         GcTimeSeriesMetaData.getDescriptionForTimeSeries(seriesIdx, session),
                         getColor(seriesIdx),
                         attribute.getType());
      } else {
        addLine(seriesIdx,
                0,
                getPresentation(seriesIdx),
                GcTimeSeriesMetaData.getDescriptionForTimeSeries(seriesIdx, session),
                getColor(seriesIdx),
                attribute.getType());
      }
    } else if (seriesIdx == 701) {
      addEvents(701,
                new LineGraphAnnotation(LineGraphAnnotation.Severity.INFO, null, 0.0).getBorderColor(),
                "decorators/annotation_concurrent_gc.png",
                I18n._s("Concurrent GCs"));
    }
  }
  
  /**
   * Only the default branch consumes a pool color. For series 5, 0, 6 in one area, 5 takes the
   * first pool color after the reset, 0 takes its fixed color, and 6 takes the second pool color.
   */
  private String getColor(int idx) {
    switch (idx) {
    // set fixed colors for special graphs
    case 0:
      return colPool.getColor(4, 2).getString();
    case 10:
      return colPool.getColor(3, 15).getString();
    case 17:
      return colPool.getColor(1, 11).getString();
    case 27:
      return colPool.getColor(0, 27).getString();
    
    case 702:
      return colPool.getColor(1, 11).getString();
    case 703:
      return colPool.getColor(0, 27).getString();
    
    case 704:
      return colPool.getColor(5, 0).getString();
    case 705:
      return colPool.getColor(5, 2).getString();
    case 706:
      return colPool.getColor(5, 11).getString();
    
    case 707:
      return colPool.getColor(3, 1).getString();
    
    // for all others the colors are chosen by using the default color pool
    default:
      return colPool.getNext().getString();
    }  
  }
  
  /**
   * Listed indices get presentation 0 and all others 3; the value is passed on unchanged to
   * addLine or addLineSecondary.
   */
  private int getPresentation(int seriesIdx) {
    switch (seriesIdx) {
    case 0:
    case 3:
    case 4:
    case 10:
    case 17:
    case 27:
    case 704:
    case 705:
    case 706:
    case 707:
      return 0;
    default:
      return 3;
    }
  }
  
  private void resetColorPool() {
    colPool.setDefinedStart(3, 15, 2, 7, 27, 11, 10);
    
  }
  
  /**
   * With areas tagged a, b, c, d, e the default selection yields "a|b|c" and a custom selection
   * yields "a|b|c|d|e", so the default selection needs at least three areas.
   */
  private static String getDefaultVisibility(ResourceName resName) {
    List<GcTimeSeriesSelection.Area> areas = getTimeSeriesSelection(resName).getAreas();
    
    int numAreas = areas.size();
    if (isDefaultSelection(resName)) {
      numAreas = 3; // only show the first 3 areas in case of the default selection
    }
    
    StringBuilder result = new StringBuilder();
    
    for (int i = 0; i < numAreas; i++) {
      if (i != 0) {
        result.append('|');
      }
      result.append(areas.get(i).getTag());
    }
    
    return result.toString();
  }
  
  private static GcTimeSeriesSelection getTimeSeriesSelection(ResourceName resName) {
    GcTimeSeriesSelection result = getSelectionFromResourceName(resName);
    if (result == null) {
      result = GcTimeSeriesSelection.getDefault();
    }
    
    return result;
  }
  
  /**
   * A missing selection element is what marks the default selection, so this repeats the lookup
   * rather than comparing against GcTimeSeriesSelection.getDefault().
   */
  private static boolean isDefaultSelection(ResourceName resName) {
    GcTimeSeriesSelection selection = getSelectionFromResourceName(resName);
    return (selection == null);
  }
  
  /**
   * Only the element just before the last one is examined; a selection element placed anywhere
   * else is not found.
   */
  private static GcTimeSeriesSelection getSelectionFromResourceName(ResourceName resName) {
    ResourceNameElement element = resName.stripLastElement().getLastElement();
    
    if (element instanceof SelectTimeSeriesElement) {
      SelectTimeSeriesElement selectElement = (SelectTimeSeriesElement) element;
      return selectElement.getSelection();
    }
    
    return null;
  }
  
  /**
   * Removing every trailing selection element means names that differ only in their selections map
   * to the same collection name, with a CreateTimeSeriesCollection element appended.
   */
  protected ResourceName getCollectionName() {
    ResourceName baseName = this.getResourceName().stripLastElement();
    while (baseName.getLastElement() instanceof SelectTimeSeriesElement) {
      baseName = baseName.stripLastElement();
    }
    
    return baseName.addElement(new Elements.CreateTimeSeriesCollection());
  }
  
  /**
   * Only GC annotations carry their own text; any other data is handled by the superclass.
   */
  protected String getAnnotationMessage(Object data) {
    if (data instanceof GcTimeSeriesAnnotation) {
      return ((GcTimeSeriesAnnotation) data).getText();
    }
    
    return super.getAnnotationMessage(data);
  }
  
  /**
   * Key 0 means no icon and keys 1 to 3 map to fixed icon paths; any other key fails the
   * assertion, or with assertions disabled falls through to the superclass.
   */
  protected String getAnnotationIconKey(Object obj) {
    if (obj instanceof GcTimeSeriesAnnotation) {
      GcTimeSeriesAnnotation data = (GcTimeSeriesAnnotation) obj;
      int iconKey = data.getIconKey();
      
      if (iconKey == 0) {
        return null;        
        
      } else if (iconKey == 1) {
        return "decorators/annotation_full_gc.gif";
        
      } else if (iconKey == 2) {
        return "decorators/annotation_gc_locker.png";
        
      } else if (iconKey == 3) {
        return "decorators/annotation_gc_concmode_failure.png";
        
      } else assert false;
    }
    
    return super.getAnnotationIconKey(obj);
  }
}
