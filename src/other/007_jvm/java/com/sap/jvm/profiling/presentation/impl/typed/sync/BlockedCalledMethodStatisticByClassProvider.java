/*
 * Supplies a flat table of blocked time per class, with two leading key columns: a class type icon
 * column and a class name column. The constructor calls prepend twice. The second call puts the
 * type column in front, so the type is at index 0, the name at 1, and the self-and-total values
 * start at 2. getEntry builds both leading columns from the same row key. getColumn returns null
 * for index 0 and the key column for index 1. Both methods subtract two before delegating to
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * provider class for flat list of blocked time for each class
 *
 */
public final class BlockedCalledMethodStatisticByClassProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByClass> {
  /**
   * Constructor
   * @param resourceName the resource name
   */
  public BlockedCalledMethodStatisticByClassProvider(final ResourceName resourceName) {
    // The type column is given an empty header and false flags, while the class name column uses
    // true flags, like the key columns of the other providers here.
    super( resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Classes"), "views/class_statistic.gif", ProviderUtils.getBlockedSelfAndTotalSpec( //$NON-NLS-1$
        resourceName, I18n.__("Entity, ex: total time {0} was running", "a method of this class"), true).prepend( //$NON-NLS-1$ //$NON-NLS-2$
        I18n._t(I18n.TextType.XCOL, "Class"), I18n._t(I18n.TextType.XTOL, "The class name"), 1, true, NormalClass.class, "class_name", true, true) //$NON-NLS-1$ //$NON-NLS-2$
        .prepend(I18n._t(I18n.TextType.XCOL, ""), //$NON-NLS-1$
            I18n._t(I18n.TextType.XTOL, "The type of the class"), 1, false, NormalClassType.class, "class_type", false, false));  //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int col) {
    // Column 0 renders the type of the row's class from the same key that column 1 renders as a
    // name.
    if(col == 0) {
      return new NormalClassType(this.statistic.getKey(entryId));
    }
    
    if(col == 1) {
      return new NormalClass(this.statistic.getKey(entryId));
    }

    // For example, col 2 maps to spec column 0, the first blocked value column.
    return ProviderUtils.getEntry(entryId, col - 2, this.statistic, this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Column getColumn(final int columnIndex) {
    // No statistic column is returned for the type column, so callers must allow a null result at
    // index 0.
    if(columnIndex == 0) {
      return null;
    }
    
    if(columnIndex == 1) {
      return this.statistic.getKeyColumn();
    }
    
    // The shift of two matches the two prepended key columns.
    return ProviderUtils.getColumn(columnIndex - 2, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Only the last resource name element is replaced, here by a snapshot element that takes no
    // arguments.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByClass());
  }
}
