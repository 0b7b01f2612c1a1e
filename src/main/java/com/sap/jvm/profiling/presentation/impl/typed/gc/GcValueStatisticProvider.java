/*
 * Presents the per-GC value statistic as a table. Column 0 holds the GC number, built from the
 * statistic's key. Every later column is handed to ProviderUtils with its index shifted down by
 * one. This layout matches the spec because the GC-number column is prepended in front of the
 * gc-stats spec, so spec column n+1 corresponds to gc-stats element n.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class GcValueStatisticProvider extends GcTableProvider<GcValueStatistic> {

   public GcValueStatisticProvider(ResourceName name) {
      super( name, I18n._t(
                       I18n.TextType.XTBS, "GCs" ),
                       "profiling/gc_statistic.png",
                       ProviderUtils.getGcValueSpec(name )
                     .prepend(I18n._t( I18n.TextType.XCOL, "GC"),
                              I18n._t( I18n.TextType.XTOL, "The GC number" ), 
                              269, NormalGcId.class, "gc_number" ));
   }
   
   @Override
   public ProviderEntry getEntry( int entryId, int column ) {
      // Column 0 is the prepended GC-number column; table column 4, for example, reads gc-stats
      // element 3.
      if (column == 0) {
         return new NormalGcId(statistic.getKey(entryId).longValue());
      }
      return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) statistic, this);
   }

   @Override
   public Column getColumn( int columnIndex ) {
      if( columnIndex == 0 ) {
         return statistic.getKeyColumn();
      } 
      return ProviderUtils.getColumn((ValueStatistic) statistic, columnIndex - 1);
   }
   
   /**
    * @return the name of the value statistic which will be requested
    */
   @Override
   protected ResourceName getStatisticName() {
      // Drops the last element of this provider's own name and appends a create-value-statistic
      // element in its place.
      return getResourceName().stripLastElement().addElement( new Elements.CreateGcValueStatistic() );
   }
}
