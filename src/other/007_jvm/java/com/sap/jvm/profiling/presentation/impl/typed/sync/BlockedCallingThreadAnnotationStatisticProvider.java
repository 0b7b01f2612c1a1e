package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Dynamic provider for a {@link BlockedCallingThreadAnnotationStatistic}.
 */
public final class BlockedCallingThreadAnnotationStatisticProvider
    extends SynchronizationTableProvider<BlockedCallingThreadAnnotationStatistic>
{

  /**
   * Context of this thread annotation.
   */
  private final ThreadAnnotationContext context;

  /**
   * Create a new blocked calling thread annotation statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedCallingThreadAnnotationStatisticProvider(ResourceName resourceName)
  {
    // Java allows no statement before the super call, so the context is looked up again for each
    // argument instead of being held in a local. The prepended annotation column becomes column 0,
    // ahead of the self and total columns from the spec.
    super(resourceName, //
          ThreadAnnotationUtil.getBlockedAnnotationTitle(resourceName), //
          ThreadAnnotationUtil.getAnnotationIconKey(resourceName), //
          ProviderUtils.getBlockedSelfAndTotalSpec(resourceName,
                                                   ThreadAnnotationUtil.getContext(resourceName)
                                                                       .getActiveEntityText(),
                                                   false)
                       .prepend(ThreadAnnotationUtil.getContext(resourceName)
                                                    .getColumnDescription(),
                                ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
                                269,
                                NormalThreadAnnotation.class,
                                ThreadAnnotationUtil.getContext(resourceName).getKey()));

    // remember the context
    context = ThreadAnnotationUtil.getContext(resourceName);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getEntry(int, int)
   */
  @Override
  public ProviderEntry getEntry(int row, int column)
  {
    // handle the initial column
    if (column == 0)
    {
      // The row key is passed as its string form together with the context stored by the
      // constructor.
      return new NormalThreadAnnotation(statistic.getKey(row).toString(), context);
    }
    else
    {
      // the remaining columns can be handled by ProviderUtils
      return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getColumn(int)
   */
  @Override
  public Column getColumn(int column)
  {
    // handle the initial column
    if (column == 0)
    {
      // There is only one key column, so the other columns shift by one for ProviderUtils: table
      // column 3 is its column 2. This must match getEntry.
      return statistic.getKeyColumn();
    }
    else
    {
      // remaining column are handled by ProviderUtils
      return ProviderUtils.getColumn(column - 1, statistic);
    }
  }

  /**
   * The statistic is a sibling of this provider's resource.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    // get the slot and construct the statistic name
    int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    ResourceName baseName = getResourceName().stripLastElement();
    // The slot is read from this provider's resource name rather than from the stored context. The
    // last element of the name is then replaced by the creation element for that slot.
    return baseName.addElement(new Elements.CreateBlockedCallingThreadAnnotationStatistic(slot));
  }

}
