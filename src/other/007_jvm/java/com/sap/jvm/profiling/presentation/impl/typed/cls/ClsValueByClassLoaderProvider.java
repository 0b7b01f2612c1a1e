/*
 * Presents per-class statistics across all generations in a ten-column table. Column 0 is the
 * class type and column 1 is the class. These are followed by total bytes and objects, then bytes
 * and objects for the young, old and perm generations in turn. Cells are built from the entry's
 * value, and column lookups map the class column to the statistic key and shift the rest by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByClassLoaderProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {
  
  public ClsValueByClassLoaderProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "All Generations"),
          "views/class_statistic.gif",
          ProviderUtils.getClassStatisticDumpValueSpec(name));
    // Sets a single leading column as the compare key for this table.
    getColumnSpec().setCompareKeyColumns(1);
  }

  /**
   * Byte columns are even and object columns are odd from column 2 on. Each figure is paired with
   * the statistic's overall total across all entries, never with a per-generation total. For
   * example, column 6 pairs an entry's old-generation bytes with the total bytes of every entry
   * and generation. Any index outside 0 to 9 yields null.
   */
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if( column == 0 ){
      // The type and class columns both come from the same delegate of the entry's value.
      return new NormalClassType(this.statistic.getValue(entryId).getDelegate());
    } else if( column == 1 ){
      return new NormalClass(this.statistic.getValue(entryId).getDelegate());
    } else if( column == 2) {
      return new NrOfBytes(this.statistic.getValue(entryId).getSizeOfObjects(),
        this.statistic.getValue().getSizeOfObjects());
    } else if( column == 3){
      return new NrOfObjects(this.statistic.getValue(entryId).getNrOfObjetcs(),
        this.statistic.getValue().getNrOfObjetcs());
    } else if( column == 5) {
      return new NrOfObjects(this.statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.YOUNG),
        this.statistic.getValue().getNrOfObjetcs());
    } else if( column == 4){
      return new NrOfBytes(this.statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.YOUNG),
        this.statistic.getValue().getSizeOfObjects());
    }else if( column == 7) {
      return new NrOfObjects(this.statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.OLD),
        this.statistic.getValue().getNrOfObjetcs());
    }else if( column == 6){
      return new NrOfBytes(this.statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.OLD),
        this.statistic.getValue().getSizeOfObjects());
    }else if( column == 9) {
      return new NrOfObjects(this.statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.PERM),
        this.statistic.getValue().getNrOfObjetcs());
    }else if( column == 8){
      return new NrOfBytes(this.statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.PERM),
        this.statistic.getValue().getSizeOfObjects());
    }
    return null;
  }

  @Override
  public Column getColumn(int columnIndex) {
    if( columnIndex == 0 ){
      // Column 1, the class cell, maps to the key column. Column 0 has none, and from 2 on the
      // index drops by two, so column 2 is statistic column 0.
      return null;
    } else  if( columnIndex == 1){
      // The key column is taken from the statistic cast to ClsValueByGenerationStatistic.
      return ((ClsValueByGenerationStatistic)statistic).getKeyColumn();
    }
    // For example, table column 9, the perm-generation object count, maps to statistic column 7.
    return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Swaps the last element of the resource name for the class-statistic value element, so the
    // statistic sits beside this provider's resource.
    return getResourceName().stripLastElement().addElement(new Elements.CreateClassStatisticValueStatistic());
  }
}
