package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Dynamic provider for a {@link BlockedThreadAnnotationStatistic}.
 */
public final class BlockedThreadAnnotationStatisticProvider
    extends SynchronizationTableProvider<BlockedThreadAnnotationStatistic>
{

  /**
   * The context for this thread annotation statistic provider.
   */
  private ThreadAnnotationContext annotationContext;

  /**
   * Create a new blocked thread annotation statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedThreadAnnotationStatisticProvider(ResourceName resourceName)
  {
    // Nothing can run before the super call, so the context is fetched again for each argument.
    // annotationContext is assigned only after super returns and is still null during the
    // superclass constructor. The active entity text is filled into both tool tips, and the
    // prepended annotation column becomes column 0.
    super(resourceName,
          // title
          ThreadAnnotationUtil.getBlockedAnnotationTitle(resourceName),
          // icon key
          ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
          // derived statistic spec
          ProviderUtils.getBlockedTimeAndCountSpec(resourceName,
                                                   I18n._t(TextType.XTOL,
                                                           "The total time {0} was blocked",
                                                           ThreadAnnotationUtil.getContext(resourceName)
                                                                               .getActiveEntityText()),
                                                   I18n._t(TextType.XTOL,
                                                           "The number of times {0} was blocked",
                                                           ThreadAnnotationUtil.getContext(resourceName)
                                                                               .getActiveEntityText()))
                       // prepend key column
                       .prepend(ThreadAnnotationUtil.getContext(resourceName)
                                                    .getColumnDescription(),
                                ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
                                269,
                                NormalThreadAnnotation.class,
                                ThreadAnnotationUtil.getContext(resourceName).getKey()));

    // remember the context
    annotationContext = ThreadAnnotationUtil.getContext(resourceName);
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
      // The row key is passed as its string form with the stored context. Other columns shift by
      // one for ProviderUtils: table column 2 is its column 1.
      return new NormalThreadAnnotation(statistic.getKey(row).toString(), annotationContext);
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
      // Keep this mapping in step with getEntry: column 0 is the key column and the rest are
      // offset by one.
      return statistic.getKeyColumn();
    }
    else
    {
      // remaining column are handled by ProviderUtils
      return ProviderUtils.getColumn(column - 1, statistic);
    }
  }

  /**
   * The statistic is a sibling of this resource: the last element is replaced by a creation
   * element for the annotation slot.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    // Relies on annotationContext having been set by the constructor; it is null if this runs
    // before that assignment.
    ResourceName baseName = getResourceName().stripLastElement();

    // use the slot retrieved from the annotation context
    return baseName.addElement(new Elements.CreateBlockedThreadAnnotationStatistic(annotationContext.getSlot()));
  }

}
