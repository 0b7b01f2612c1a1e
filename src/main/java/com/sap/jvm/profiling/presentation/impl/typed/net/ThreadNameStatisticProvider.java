/*
 * Presents a thread-name-keyed network statistic as a table with the thread name in column 0,
 * followed by the shared network statistic columns. getEntry and getColumn serve index 0 from the
 * statistic's key and shift every other index down by one before delegating to ProviderUtils.
 * getStatisticName locates the statistic by replacing the last element of the provider's resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends NetworkTableProvider<ThreadNameStatistic>
{
  public ThreadNameStatisticProvider(ResourceName name)
  {
    super(
        name, 
        I18n._t(
            I18n.TextType.XTBS, 
            "Threads by Name"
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
                "One name of the thread"
                ), 
            73,
            NormalThreadName.class,
            "thread_name"
            )
        );
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Same lookup pattern as the id provider, but with a thread-name statistic element.
    return this
        .getResourceName()
        .stripLastElement()
        .addElement(
            new Elements.CreateThreadNameStatistic()
            );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if(column == 0)
    {
      // The key is passed directly to NormalThreadName, whereas the id provider reads getUTFName
      // from a combined key.
      return new NormalThreadName(
          this
              .statistic
              .getKey(entryId)
          );
    }
    
    // Shift by one, e.g. column 1 becomes base column 0.
    return ProviderUtils.getEntry(
        entryId,
        column - 1,
        this.statistic,
        this
        );
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The key column is returned as it is, with no cast or splitting.
      return this.statistic.getKeyColumn();
    }
    
    return ProviderUtils.getColumn(
        columnIndex - 1,
        this.statistic
        );
  }

}
