/*
 * Defines the count of unloaded array classes as a typed quantity entry. SPEC holds its tag and
 * tooltip texts for each display case, PROTOTYPE is a shared instance, create() returns new
 * objects, and BASE_TYPE links it to the class count.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfUnloadedArrayClasses extends BaseQuantity<NrOfUnloadedArrayClasses> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfUnloadedArrayClasses"), new SingleToolTip(
      I18n.___2("{0} unloaded array classes")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's unloaded array classes")), new ViewToolTip(
      I18n.___2("{0} of the view's unloaded array classes")), new ParentToolTip(I18n.___2("{0} of the root's unloaded array classes")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's unloaded array classes\n{2} unloaded array classes in the other view")),
      new AxisToolTip("{0} unloaded array classes"));

  public static final NrOfUnloadedArrayClasses PROTOTYPE = new NrOfUnloadedArrayClasses();
  /**
   * Shares NrOfClasses as its base type with NrOfUnloadedClasses, so both unloaded counts hang off
   * the same class count.
   */
  public static final Class<?> BASE_TYPE = NrOfClasses.class;

  @Override
  protected NrOfUnloadedArrayClasses create() {
    return new NrOfUnloadedArrayClasses();
  }
}
