/*
 * Defines the count of successful overflow refills as a typed quantity entry. SPEC holds its tag
 * and tooltip texts, PROTOTYPE is a shared instance, and create() returns new objects for the
 * generic base, with a BASE_TYPE field for code that reads it.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Number of successful overflow refills
 */
public class NrOfSuccessfulOverflowRefills extends BaseQuantity<NrOfSuccessfulOverflowRefills> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPageFaults"), new SingleToolTip(I18n
      .___2("{0} successful overflow refills")), new SnapshotToolTip(
      I18n.___2("{0} of the snapshot's successful overflow refills")), new ViewToolTip(
      I18n.___2("{0} of the view's successful overflow refills")), new ParentToolTip(
      I18n.___2("{0} of the root's successful overflow refills")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's successful overflow refills\n{2} successful overflow refills in the other view")),
      new AxisToolTip("{0} successful overflow refills"));

  public static final NrOfSuccessfulOverflowRefills PROTOTYPE = new NrOfSuccessfulOverflowRefills();
  /**
   * Points at this class itself, unlike the successful steal count, which points at
   * NrOfStealOperations.
   */
  public static final Class<?> BASE_TYPE = NrOfSuccessfulOverflowRefills.class;

  @Override
  protected NrOfSuccessfulOverflowRefills create() {
    return new NrOfSuccessfulOverflowRefills();
  }
}
