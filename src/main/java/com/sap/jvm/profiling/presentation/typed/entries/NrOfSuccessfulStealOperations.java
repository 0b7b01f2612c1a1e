/*
 * Defines the count of successful steal operations as a typed quantity entry. SPEC carries its tag
 * and tooltip texts, PROTOTYPE is a shared instance, create() builds new objects, and BASE_TYPE
 * links the count to the total of all steal operations.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Number of successful steal operations
 */
public class NrOfSuccessfulStealOperations extends BaseQuantity<NrOfSuccessfulStealOperations> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPageFaults"), new SingleToolTip(I18n
      .___2("{0} successful steal operations")), new SnapshotToolTip(
      I18n.___2("{0} of the snapshot's successful steal operations")), new ViewToolTip(
      I18n.___2("{0} of the view's successful steal operations")), new ParentToolTip(
      I18n.___2("{0} of the root's successful steal operations")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's successful steal operations\n{2} successful steal operations in the other view")),
      new AxisToolTip("{0} successful steal operations"));

  public static final NrOfSuccessfulStealOperations PROTOTYPE = new NrOfSuccessfulStealOperations();
  /**
   * NrOfSuccessfulStealOperations names this class as its base type, so it is the reference point
   * for the successful subset.
   */
  public static final Class<?> BASE_TYPE = NrOfStealOperations.class;

  @Override
  protected NrOfSuccessfulStealOperations create() {
    return new NrOfSuccessfulStealOperations();
  }
}
