/*
 * Defines the weak-reference count as a typed quantity entry. SPEC holds the tag and tooltip texts
 * for single, snapshot, view, root, diff and axis display, PROTOTYPE is a shared instance, and
 * create() gives the generic base a fresh object of this type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfWeakReferences extends BaseQuantity<NrOfWeakReferences> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfWeakReferences"), new SingleToolTip(
      I18n.___2("{0} weak references")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's weak references")), new ViewToolTip(
      I18n.___2("{0} of the view's weak references")), new ParentToolTip(I18n.___2("{0} of the root's weak references")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's weak references\n{2} weak references in the other view")),
      new AxisToolTip("{0} weak references"));

  public static final NrOfWeakReferences PROTOTYPE = new NrOfWeakReferences();
  /**
   * Uses NrOfObjects as its base type, as the soft and phantom reference counts do.
   */
  public static final Class<?> BASE_TYPE = NrOfObjects.class;

  @Override
  protected NrOfWeakReferences create() {
    return new NrOfWeakReferences();
  }
}
