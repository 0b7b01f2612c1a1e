/*
 * Describes how a count of loaded classes is labelled when shown. SPEC bundles a tag with tooltip
 * texts for a single value, for a share of the snapshot, view or root, for a diff against another
 * view and for a chart axis, and PROTOTYPE is one shared instance.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfLoadedClasses extends BaseQuantity<NrOfLoadedClasses> {

  /**
   * In the diff tooltip {0} takes the difference, {1} the percentage and {2} the other view's
   * value.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfLoadedClasses"), new SingleToolTip(I18n.___2("{0} loaded classes")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's loaded classes")),
      new ViewToolTip(I18n.___2("{0} of the view's loaded classes")), new ParentToolTip(I18n.___2("{0} of the root's loaded classes")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's loaded classes\n{2} loaded classes in the other view")), new AxisToolTip(
          "{0} loaded classes"));

  public static final NrOfLoadedClasses PROTOTYPE = new NrOfLoadedClasses();
  /**
   * The class for measurements
   */
  public static final Class<?> BASE_TYPE = NrOfClasses.class;

  @Override
  protected NrOfLoadedClasses create() {
    return new NrOfLoadedClasses();
  }
}
