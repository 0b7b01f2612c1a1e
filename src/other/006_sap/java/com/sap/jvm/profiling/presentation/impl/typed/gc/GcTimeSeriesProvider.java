/*
 * Builds a GC time-series graph view from a selection of areas, each listing series indices that
 * become lines, secondary-axis lines or a concurrent-GC event track. The selection comes from the
 * resource name's second-to-last element when that element is a select-time-series element;
 * otherwise the default selection is used, and only its first three areas start visible. The
 * constructor adds the selected areas, then a markers tag with three global event kinds, then
 * calls addGeneralTimeSeries. Series colors come from a pool that is reset per area and advanced
 * for each series without a fixed color.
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

public final class GcTimeSeriesProvider extends TypedTimeSeriesProvider {
   
   
   public GcTimeSeriesProvider(ResourceName name) {
      super(
         name,
         I18n._t(
               I18n.TextType.XTBS, "GCs (Graphical)" ),
               "views/graph.gif",
               getDefaultVisibility( name ));
      
      // Runs after super() returns, so instance fields such as colPool are already set when graphs
      // are added.
      addSelectedTimeSeries( getTimeSeriesSelection( name ) );
      
      setCurrentTag( "gc/markers", 
            I18n.___2( "Markers" ), 
            I18n.___2( "Shows indications for important GC events in all graphs" ) );
   
      // A LineGraphAnnotation is built here only to read the border color of its severity.
      addGlobalEvents( 610, 
            new LineGraphAnnotation( LineGraphAnnotation.Severity.INFO, null, 0.0 )
                  .getBorderColor(),
            "decorators/info_small.gif", 
            I18n.___2( "GC infos" ) );
      addGlobalEvents( 611, 
            new LineGraphAnnotation( LineGraphAnnotation.Severity.WARNING, null, 0.0 )
                  .getBorderColor(), 
            "decorators/warning.gif", I18n.___2( "GC warnings" ) );
      addGlobalEvents( 612, 
            new LineGraphAnnotation( LineGraphAnnotation.Severity.ERROR, null, 0.0 )
                  .getBorderColor(), 
            "navigation/delete_small.gif", I18n.___2( "GC errors" ) );

      addGeneralTimeSeries();
   }

   private void addSelectedTimeSeries( GcTimeSeriesSelection attributesSelection) {
      setCurrent( getCollectionName(), 628 );
      addGroup( "gc",
         I18n.___2( "GC Attributes" ));
      List<GcTimeSeriesSelection.Area> graphAreas = attributesSelection.getAreas();
      // For each area the code adds the area, resets the color pool, then adds its series in
      // order, so the same pool colors repeat across areas.
      for (int areaIdx = 0; areaIdx < graphAreas.size(); areaIdx++) {
         GcTimeSeriesSelection.Area area = graphAreas.get(areaIdx);
         addArea(area.getTitle(), area.getTag(), area.getDescription());
         resetColorPool();
         int[] series = area.getTimeSeries();
         boolean[] secondary = area.getSecondary();
         for (int ii = 0; ii < series.length; ii++) {
            // series and secondary are read by the same index, so an area's secondary array must
            // be at least as long as its series array.
            addGraph(series[ii], secondary[ii]);
         }
      }
   }

   private void addGraph(int seriesIdx, boolean secondary) {
      ProfilingSession session = getResourceName().getSession();
      // A null attribute marks an index that is not a plotted series. Only 613 is handled in that
      // case; any other such index adds nothing.
      Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[ seriesIdx];
      
      if (attribute != null ) {
         if (secondary) {
            addLineSecondary(seriesIdx, 0, 
                  getPresentation( seriesIdx ), 
                  GcTimeSeriesMetaData.getDescriptionForTimeSeries( seriesIdx, session ),
                  getColor( seriesIdx ), attribute.getType());
         } else {
            addLine(seriesIdx, 0, 
                  getPresentation( seriesIdx ), 
                  GcTimeSeriesMetaData.getDescriptionForTimeSeries( seriesIdx, session ),
                  getColor( seriesIdx ), attribute.getType());
         }
      } else {
         
         // special case: annotation of concurrent GCs (not a real time series)
         if (seriesIdx == 613) {
            addEvents(613, 
                  new LineGraphAnnotation( LineGraphAnnotation.Severity.INFO, null, 0.0 )
                        .getBorderColor(),
                  "decorators/annotation_concurrent_gc.png", 
                  I18n.___2( "Concurrent GCs" ) );
         }
      }

   }
   private final ColorPool colPool = ColorPool.getPool();
   
   //~ fixed colours
   private String getColor(int idx) {
      // Indices with a fixed color always get it, and 16 and 614 share one color, as do 24 and
      // 615. Any other index draws the next pool color, so its color depends on the order of
      // addGraph calls since the last reset.
      switch (idx) {
      case 5:
         return colPool.getColor(4, 2).getString();
      case 16:
         return colPool.getColor(1, 11).getString();
      case 24:
         return colPool.getColor(0, 27).getString();
      case 45:
         return colPool.getColor(3, 15).getString();
      case 614:
         return colPool.getColor(1, 11).getString();
      case 615:
         return colPool.getColor(0, 27).getString();
      case 616:
         return colPool.getColor(5, 0).getString();
      case 617:
         return colPool.getColor(5, 2).getString();
      case 618:
         return colPool.getColor(5, 11).getString();
      case 619:
         return colPool.getColor(3, 1).getString();

      }
      return colPool.getNext().getString();
   }

   /**
    * Listed indices get presentation 0 and all others get 3; the value is passed to addLine or
    * addLineSecondary unchanged.
    */
   private int getPresentation( int seriesIdx ) {
      switch( seriesIdx ) {
         case 5:
         case 9:
         case 10:
         case 16:
         case 24:
         case 45:
         case 616:
         case 617:
         case 618:
         case 619:
            return 0;
         default:
            return 3;
      }
   }

   private void resetColorPool() {
      colPool.setDefinedStart(3, 15, 2, 7, 27, 11, 10);  // Reset defined Color Sequence
   }
   
   /**
    * With an explicit selection, every area's tag is listed; with the default selection, only the
    * first three are, which requires the default to have at least three areas. Example: explicit
    * areas tagged a and b give "a|b".
    */
   private static String getDefaultVisibility(ResourceName name) {
      List<GcTimeSeriesSelection.Area> areas = getTimeSeriesSelection( name ).getAreas();
      int numAreas = areas.size();
      if (isDefaultSelection(name)) {
         numAreas = 3;
      }
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < numAreas; i++) {
         if (i != 0) {
            result.append( '|' );
         }
         result.append(areas.get(i).getTag());
     }
      return result.toString();
   }
   
   private static GcTimeSeriesSelection getTimeSeriesSelection(ResourceName name) {
      GcTimeSeriesSelection result = getSelectionFromResourceName( name );
      if (result == null) {
         result = GcTimeSeriesSelection.getDefault();
      }
      return result;
   }

   /**
    * True only when the resource name carries no selection, even though getTimeSeriesSelection
    * then falls back to the default.
    */
   private static boolean isDefaultSelection(ResourceName name) {
      GcTimeSeriesSelection selection = getSelectionFromResourceName(name);
      return selection == null;
   }

   private static GcTimeSeriesSelection getSelectionFromResourceName(ResourceName name) {
      // The last element is skipped; a selection is only looked for one element earlier.
      ResourceNameElement element = name.stripLastElement().getLastElement();
      if (element instanceof SelectTimeSeriesElement) {
         SelectTimeSeriesElement selectElement = (SelectTimeSeriesElement) element;
         return selectElement.getSelection();
      } else {
         return null;
      }
   }
   
   @Override
   protected ResourceName getCollectionName() {
      ResourceName baseName = getResourceName().stripLastElement();
      // Strips any number of consecutive selection elements, so names that differ only in their
      // selections share one time-series collection.
      while (baseName.getLastElement() instanceof SelectTimeSeriesElement) {
         baseName = baseName.stripLastElement();
      }
      return baseName.addElement( new Elements.CreateTimeSeriesCollection() );
   }

   @Override
   protected String getAnnotationMessage( Object data ) {
      
      if (data instanceof GcTimeSeriesAnnotation) {
         return ((GcTimeSeriesAnnotation) data).getText();
      }
      // Data that is not a GcTimeSeriesAnnotation is handled by the superclass.
      return super.getAnnotationMessage( data );
   }
   
   @Override
   protected String getAnnotationIconKey( Object obj ) {
      if (obj instanceof GcTimeSeriesAnnotation) {
         GcTimeSeriesAnnotation data = (GcTimeSeriesAnnotation) obj;
         int iconKey = data.getIconKey();
         // Key 0 means no icon, and keys 1 to 3 map to fixed icons. Any other key trips the
         // assertion when assertions are enabled, and otherwise falls through to the superclass.
         if (iconKey == 0) {
            return null;
         } else if (iconKey == 1) {
            return "decorators/annotation_full_gc.gif";
         } else if (iconKey == 2) {
            return "decorators/annotation_gc_locker.png";
         } else if (iconKey == 3) {
            return "decorators/annotation_gc_concmode_failure.png";
         } else {
            assert false;
         }
      }
      return super.getAnnotationIconKey( obj );
   }
}
