/*
 * Builds the typed column specs for the GC value tables and looks up their cells. Specs are built
 * from every GcStatisticValueElement in enum order, plus the given extra elements for event
 * statistics. Each column gets an errata mark when one applies, and its flags come from the
 * attribute and from two static tables filled once in the static initializer. Cell lookups index
 * GcStatisticValueElement.values() by column, so they rely on the spec having been built in that
 * same order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.gc.GcErrata;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProviderUtils {

   /**
    * The column tags of these elements, joined by '|', form the columns that the gc-stats table
    * shows by default.
    */
   private static final StatisticValueElement[] DEFAULT_COLUMNS_GC_STATISTIC =
      new StatisticValueElement[]{GcStatisticValueElement.MAX_PAUSE_TIME,
         GcStatisticValueElement.TIME_STAMP,
         GcStatisticValueElement.GC_CAUSE,
         GcStatisticValueElement.GC_TYPE,
         GcStatisticValueElement.PROMOTION_FAILURES,
         GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_AND_AFTER,
         GcStatisticValueElement.BYTES_IN_NON_PERM_DIFFERENCE
      };
   /**
    * Flags OR-ed into a column's flags for the listed elements.
    */
   private static final HashMap<Object, Integer> typeFlags = new HashMap<Object, Integer>();
   /**
    * Flags cleared from a column's flags; the static initializer fills it for every element whose
    * enum name starts with CUMULATIV.
    */
   private static final HashMap<Object, Integer> removeFlags = new HashMap<Object, Integer>();

   static {
      typeFlags.put(GcStatisticValueElement.GC_TYPE, 8);
      typeFlags.put(GcStatisticValueElement.GC_CAUSE, 8);

      final GcStatisticValueElement[] statisticValueElements = 
         GcStatisticValueElement.values();

      // sum and average flags
      int sumAndAvg = 4100;
      for (GcStatisticValueElement statisticValueElement : statisticValueElements) {
         if (statisticValueElement.name().startsWith("CUMULATIV")) {
            removeFlags.put(statisticValueElement, sumAndAvg);
         }
      }
   }
   
   /**
    * Construct the gc-value spec, includes the spec from GcStatisitcAttribute
    */
   public static TypedColumnSpec getGcValueSpec(ResourceName name) {
      final GcStatisticValueElement[] statisticValueElements = 
         GcStatisticValueElement.values();

      // The visibility string is built from the default columns only; all columns are still
      // appended below.
      final TypedColumnSpec spec = 
         new TypedColumnSpec( 
               getColumnVisibility(DEFAULT_COLUMNS_GC_STATISTIC ));

      final ProfilingSession session = name.getSession();
      // Appends one column per enum constant in declaration order, which is the order
      // getEntry(int, int, ...) relies on when it indexes values() by column.
      for( GcStatisticValueElement element: statisticValueElements) {
         GcStatisticAttribute attr = GcStatisticAttribute.getAttributeForElement( element );
         int flags = getColumnFlags(attr, false);

         appendColumn( attr, flags, session, spec );
      }
      
      return spec;
   }
   /**
    * Construct the gc-event-value spec from all gc-stats value-elements
    * and the given gc-event-value-elements.
    * 
    * @param name
    * @param additionalElements the gc-event-value-elements, 
    * which should be included additionally in the spec
    * @param defaultColumns the tags of the columns visible by default
    * 
    * @return The constructed spec
    */
   public static TypedColumnSpec getGcEventValueSpec(ResourceName name,
      List<GcEventStatisticValueElement> additionalElements, 
      List<String> defaultColumns) {
      final ProfilingSession session = name.getSession();
      final GcStatisticValueElement[] statisticElements = 
         GcStatisticValueElement.values();

      final TypedColumnSpec spec = 
         new TypedColumnSpec( getColumnVisibility( defaultColumns ));

      for( GcStatisticValueElement element: statisticElements ) {
         final GcStatisticAttribute attr = 
            GcStatisticAttribute.getAttributeForElement( element );
         // Passing true picks DURATION rather than MAX_PAUSE_TIME as the column that gets the
         // extra 0x100 flag.
         final int flags = getColumnFlags(attr, true);

         appendColumn( attr, flags, session, spec );
      }

      // Event-specific columns follow all gc-stats columns, so their indices start at the number
      // of GcStatisticValueElement constants.
      for( GcEventStatisticValueElement element: additionalElements ) {
         final GcEventAttribute attr = 
            GcEventAttribute.getAttributeForElement( element );
         final int flags = getColumnFlags(attr, true);
         appendColumn( attr, flags, session, spec );         
      }
      
      return spec; 
   }

   /*
    * Returns the column from the GC's gc-stats value-statistic
    */
   public static Column getColumn(
      ValueStatistic<?, GcStatisticValue> gcValuedStatistic,
      int columnIndex) {
      // Assumes the statistic's value column is a GcStatisticValuesColumn; the cast throws
      // otherwise.
      final GcStatisticValuesColumn stats = 
         (GcStatisticValuesColumn)gcValuedStatistic.getValueColumn();
      return stats.getColumn(columnIndex);      
   }
   
   /**
    * Returns the entry of the GC's gc-stats value-statistic
    */
   private static ProviderEntry getEntry( 
      GcStatisticValue gcStatsValue,
      int column,
      GcStatisticValue gcStatsOverall) {                  

      // A column past the enum's length throws ArrayIndexOutOfBoundsException; column 0 is the
      // first declared constant.
      final GcStatisticValueElement element = 
         GcStatisticValueElement.values()[column];
      return GcStatisticAttribute.getEntry(element, gcStatsValue, gcStatsOverall);
   }

   /**
    * Returns the entry of the GC's gc-stats value-statistic
    */
   public static ProviderEntry getEntry( 
      int id, 
      int column, 
      ValueStatistic<?, GcStatisticValue> gcValueStatistic,
      GcProvider provider) {      
      
      // The no-argument getValue() supplies the overall value, paired with the value for this id.
      return getEntry( gcValueStatistic.getValue(id), 
         column, gcValueStatistic.getValue() );
   }

   /**
    * Returns the entry of the GC's gc-event value-statistic
    */
   public static ProviderEntry getEntry( 
      int id,
      StatisticValueElement element,
      GcEventValueStatistic gcEventValueStatistic,
      GcEventValueStatisticProvider provider ) {
            
      final GcEventStatisticValue statValue = gcEventValueStatistic.getValue(id);
      final GcEventStatisticValue overallStatValue = gcEventValueStatistic.getValue();      
      
      // gc-stats elements are answered from the gc-stats data held inside both the per-id and the
      // overall event value. Any element of neither kind fails the cast below with a
      // ClassCastException.
      if(element instanceof GcStatisticValueElement ) {
         return GcStatisticAttribute.getEntry(
            (GcStatisticValueElement) element,
            statValue.getGcStatisticData(),            
            overallStatValue.getGcStatisticData());
      }
      return GcEventAttribute.getEntry( 
         (GcEventStatisticValueElement) element, 
         gcEventValueStatistic.getValue(id), 
         gcEventValueStatistic.getValue());
   }
   
   /**
    * Converts the elements to their column tags in the same order, then joins them.
    */
   private static String getColumnVisibility(StatisticValueElement[] columnElements) {
      ArrayList<String> tags = new ArrayList<String>(columnElements.length);
      for (StatisticValueElement element:columnElements) {
         tags.add( element.getColumnTag() );
      }
      return getColumnVisibility(tags);
   }

   /**
    * Joins the tags with '|' and no leading or trailing separator: ["a", "b", "c"] gives "a|b|c",
    * and an empty list gives an empty string.
    */
   private static String getColumnVisibility(List<String> columnTags) {
      StringBuilder result = new StringBuilder();
      boolean first = true;
      for (String tag : columnTags) {
         if (!first) {
            result.append( "|" );
         }
         result.append(tag);
         first = false;
      }
      return result.toString();
   }
   

   @SuppressWarnings("unchecked")
   private static void appendColumn( Attribute attr, int flags, ProfilingSession session, TypedColumnSpec spec ) {
      // A null errata text means the column is shown without a mark.
      String errata = GcErrata.getErrataText( attr.getValueElement(), 
         session.getSystemInfo() );
      
      String colName = attr.getColumnName( session );
      String toolTip = attr.getLongDescription( session );
              
      // With errata, the column name gets a space and a superscript one appended. The tooltip gets
      // a new line starting with a superscript one and a superscript closing parenthesis, followed
      // by the errata text.
      if( errata != null ) {                                            
        colName = colName + ' ' 
              + '\u00B9'; //superscript one
        toolTip = toolTip + "\n\u00B9\u207e " + errata;              
      }         
      
      // The visibility entry uses the unmarked name and description, so the errata mark appears
      // only in the column header and tooltip.
      spec.appendColumn( 
         colName, 
         toolTip,
         flags,          
         attr.getType(),  
         attr.getValueElement().getColumnTag(),
         new VisibilitySet(attr.getValueElement().getColumnTag(),
            "Group_1", 
            attr.getColumnName(session),              
            "types/fixme.gif", attr.getLongDescription( session ) ) );
   }


   /**
    * Computes a column's flags in a fixed order: the attribute's flags, then the value 2, then
    * 0x100 for the pause or duration column, then typeFlags, and last removeFlags. Because removal
    * comes last, it overrides every earlier step.
    */
   private static int getColumnFlags(
      Attribute attribute,      
      boolean eventStat)
   {
      int flags = attribute.getColumnFlags(); 
      flags |= 2;

      final StatisticValueElement element = 
         attribute.getValueElement();

      // MAX_PAUSE_TIME gets 0x100 only in the gc-stats spec, and DURATION only in the event spec.
      if( (element == GcStatisticValueElement.MAX_PAUSE_TIME && !eventStat)
         || (element == GcEventStatisticValueElement.DURATION && eventStat)) {
         flags |= 0x100;
      }
      Integer additionalFlags = typeFlags.get(element);
      if( null != additionalFlags ) {
         flags |= additionalFlags;
      }
      Integer removedFlags = removeFlags.get(element);
      if (null != removedFlags) {
         // Example: attribute flags 4097 become 4099 after OR-ing 2, and clearing 4100 (4096 + 4)
         // leaves 3.
         flags &= ~removedFlags;
      }
      return flags;
   }
   
}
