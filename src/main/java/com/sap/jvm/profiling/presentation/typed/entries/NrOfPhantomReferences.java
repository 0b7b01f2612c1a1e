/*
 * Defines the phantom-reference count as a typed quantity entry. SPEC holds its tag and the
 * tooltip texts for single, snapshot, view, root, diff and axis display, PROTOTYPE is a shared
 * instance, and create() gives the generic base a fresh object of this exact type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfPhantomReferences extends BaseQuantity<NrOfPhantomReferences> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPhantomReferences"), new SingleToolTip(
      I18n.___2("{0} phantom references")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's phantom references")), new ViewToolTip(
      I18n.___2("{0} of the view's phantom references")), new ParentToolTip(I18n.___2("{0} of the root's phantom references")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's phantom references\n{2} phantom references in the other view")),
      new AxisToolTip("{0} phantom references"));

  public static final NrOfPhantomReferences PROTOTYPE = new NrOfPhantomReferences();
  /**
   * Static and final, so it ties this count to NrOfObjects for any code that reads it, as the soft
   * and weak reference counts do too.
   */
  public static final Class<?> BASE_TYPE = NrOfObjects.class;

  @Override
  protected NrOfPhantomReferences create() {
    return new NrOfPhantomReferences();
  }
}
