/*
 * Supplies a flat table of blocked time per value of one thread annotation slot. The title, icon,
 * key column header, tooltip, key name and entity wording are all taken from the annotation
 * context that ThreadAnnotationUtil derives from the resource name. The same context is kept in a
 * field so that getEntry can attach it to each key entry. getEntry and getColumn send column 0 to
 * the key and pass every other column to ProviderUtils with the index reduced by one.
 * getStatisticName reads the annotation slot from the resource name and builds the snapshot
 * statistic element for that slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider class for flat list of blocked time for each thread annotation type and slot
 *
 */
public final class BlockedCalledThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadAnnotationStatistic> {
  // the context for the thread annotation
  private final ThreadAnnotationContext context;
  
  /**
   * Constructor
   * @param resourceName the resource name
   */
  public BlockedCalledThreadAnnotationStatisticProvider(final ResourceName resourceName) {
    // The context is looked up again for each spec argument, because a field cannot be assigned
    // before the super call; the lookup is repeated once more to set the field below.
    super(
        resourceName,
        ThreadAnnotationUtil.getBlockedAnnotationTitle(resourceName),
        ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
        ProviderUtils.getBlockedSelfAndTotalSpec(resourceName, ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText(), false).prepend(
            ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
            ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
            1, true, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(resourceName).getKey(), true, true
        )
    );
    
    // The context is kept here so each key entry can be rendered with it in getEntry.
    this.context = ThreadAnnotationUtil.getContext(resourceName);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int col) {
    if(col == 0) {
      // The key is passed as its toString() text together with the saved context.
      return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
    }
    
    // For example, col 1 becomes spec column 0 of the blocked values.
    return ProviderUtils.getEntry(entryId, col - 1, this.statistic, this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Column getColumn(final int columnIndex) {
    // Index 0 is backed by the statistic's key column, as in the other flat providers.
    if(columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    
    return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
  }
  
  @Override
  protected ResourceName getStatisticName() {
    // The slot is read from this provider's own resource name, so the statistic that is built
    // matches the annotation slot this view was opened for.
    final int slot = SnapshotResouceUtil.getAnnotationSlot(this.getResourceName());
    // The last element is replaced by a snapshot element that carries the slot number.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledThreadAnnotationStatistic(slot));
  }
}
