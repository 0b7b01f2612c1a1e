/*
 * Defines the count of unloaded classes as a typed quantity entry. SPEC carries the tag and
 * tooltip texts, PROTOTYPE is a shared instance, create() gives the generic base new objects, and
 * BASE_TYPE ties the count to NrOfClasses.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfUnloadedClasses extends BaseQuantity<NrOfUnloadedClasses> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfUnloadedClasses"), new SingleToolTip(
      I18n.___2("{0} unloaded classes")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's unloaded classes")), new ViewToolTip(
      I18n.___2("{0} of the view's unloaded classes")), new ParentToolTip(I18n.___2("{0} of the root's unloaded classes")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's unloaded classes\n{2} unloaded classes in the other view")),
      new AxisToolTip("{0} unloaded classes"));

  public static final NrOfUnloadedClasses PROTOTYPE = new NrOfUnloadedClasses();
  public static final Class<?> BASE_TYPE = NrOfClasses.class;

  /**
   * Builds a new object of this exact type on each call, so the generic base gets
   * NrOfUnloadedClasses back and needs no cast.
   */
  @Override
  protected NrOfUnloadedClasses create() {
    return new NrOfUnloadedClasses();
  }
}
