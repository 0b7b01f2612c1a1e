/*
 * Presents a thread-keyed network statistic as a table whose first two columns are the thread's id
 * and one of its names, followed by the shared network statistic columns. The constructor builds
 * the column spec, and getEntry and getColumn map indices 0 and 1 to the id and name parts of the
 * row's thread key. Every other index is shifted down by two before it is handed to ProviderUtils.
 * getStatisticName finds the statistic by replacing the last element of this provider's resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends NetworkTableProvider<ThreadIdStatistic>
{
  public ThreadIdStatisticProvider(ResourceName name)
  {
    super(
        name,
        I18n._t(
            I18n.TextType.XTBS,
            "Threads by ID"
            ),
        "views/thread_statistic.gif",
        ProviderUtils.getNetStatisticBaseSpec(
            name,
            I18n.__(
                "Entity, ex: ... affected by {0}, ... time spent in {0}",
                "this thread"
                )
            )
        .prepend(
            I18n._t(
                I18n.TextType.XCOL,
                "Name"
                ),
            I18n._t(
                I18n.TextType.XTOL,
                "One name of the thread"),
            9,
            NormalThreadName.class,
            "thread_name"
            )
            .prepend(
                I18n._t(
                    I18n.TextType.XCOL,
                    "ID"
                    ),
                I18n._t(
                    I18n.TextType.XTOL,
                    "The thread id"
                    ),
                8257,
                NormalThreadId.class,
                "thread_id"
                )
        );
    
    // Runs after super has stored the spec and passes column index 0, which is the ID column here.
    this.getColumnSpec().setCompareKeyColumns(0);
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Swaps the last element of the provider's resource name for a thread-id statistic element, so
    // the statistic is looked up next to the provider's own resource.
    return this
        .getResourceName()
        .stripLastElement()
        .addElement(
            new Elements.CreateThreadIdStatistic()
            );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    // Columns 0 and 1 come from the row's thread key; any other index is shifted down by two, e.g.
    // column 5 becomes base column 3 in ProviderUtils.getEntry.
    if(column == 0)
    {
      return new NormalThreadId(
          this
              .statistic
              .getKey(entryId)
              .getId()
          );
    }
    
    if(column == 1)
    {
      return new NormalThreadName(
          this
              .statistic
              .getKey(entryId)
              .getUTFName()
          );
    }
    
    return ProviderUtils.getEntry(
        entryId,
        column - 2,
        this.statistic,
        this
        );
  }
  
  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The cast requires the statistic's key column to be a ThreadIdAndNameColumn; its id part
      // serves column 0 here and its name part serves column 1 below.
      return ((ThreadIdAndNameColumn)(this.statistic.getKeyColumn())).getIdColumn();
    }
    
    if(columnIndex == 1)
    {
      return ((ThreadIdAndNameColumn)(this.statistic.getKeyColumn())).getNameColumn();
    }
    
    // Same shift by two as in getEntry, so entry and column indices stay aligned.
    return ProviderUtils.getColumn(
        columnIndex - 2, 
        this.statistic
        );
  }
}
