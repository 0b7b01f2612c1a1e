/*
 * Defines the soft-reference count as a typed quantity entry. SPEC holds the tag and tooltip texts
 * for each display case, PROTOTYPE is a shared instance, and create() returns fresh objects of
 * this type to the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfSoftReferences extends BaseQuantity<NrOfSoftReferences> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfSoftReferences"), new SingleToolTip(
      I18n.___2("{0} soft references")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's soft references")), new ViewToolTip(
      I18n.___2("{0} of the view's soft references")), new ParentToolTip(I18n.___2("{0} of the root's soft references")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's soft references\n{2} soft references in the other view")),
      new AxisToolTip("{0} soft references"));

  public static final NrOfSoftReferences PROTOTYPE = new NrOfSoftReferences();
  /**
   * Binds this count to NrOfObjects, the same base type the phantom and weak reference counts
   * declare.
   */
  public static final Class<?> BASE_TYPE = NrOfObjects.class;

  @Override
  protected NrOfSoftReferences create() {
    return new NrOfSoftReferences();
  }
}
