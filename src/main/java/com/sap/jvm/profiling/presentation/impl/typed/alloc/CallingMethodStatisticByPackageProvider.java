/*
 * Lists allocation statistics per package in a flat table, with one row per package key and no
 * nesting. The key column is placed first, so each accessor treats index 0 as the package and
 * forwards every higher index, reduced by one, to the ProviderUtils helpers that handle the
 * self-and-total layout. The statistic is located by a resource name built from this provider's
 * own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider extends AllocationTableProvider<CallingMethodStatisticByPackage> {
  public CallingMethodStatisticByPackageProvider(final ResourceName resourceProviderId) {
    // The "Packages (Flat)" title separates this table from the hierarchical package provider,
    // which uses a different statistic element.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Packages (Flat)"), "types/package.gif", 
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods in this package"),
                                            true, 
                                            true, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Package"), 
                                                                          I18n._t(TextType.XTOL, "The package"), 
                                                                          73, 
                                                                          NormalPackage.class, 
                                                                          "package"));
  }
  
  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    // Row keys become NormalPackage entries; column 2, for example, is read as value column 1.
    if (columnIndex == 0) {
      return new NormalPackage(statistic.getKey(key));
    }
    
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    // Keeps column lookup aligned with getEntry: the statistic's key column at 0, value columns
    // from 1 on.
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);  
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element of the resource name with the element that creates the flat
    // package statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackage());
  }
}
