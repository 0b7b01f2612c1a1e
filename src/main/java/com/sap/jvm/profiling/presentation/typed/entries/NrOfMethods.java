/*
 * Holds the rendering spec for a count of methods, a shared PROTOTYPE and the factory that
 * BaseQuantity uses to build new instances of this exact type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfMethods extends BaseQuantity<NrOfMethods> {

  /**
   * This quantity declares no BASE_TYPE field; the tooltips fill {0} with the value, and the diff
   * text also uses {1} and {2}.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfMethods"), new SingleToolTip(I18n.___2("{0} methods")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's methods")),
      new ViewToolTip(I18n.___2("{0} of the view's methods")), new ParentToolTip(I18n.___2("{0} of the root's methods")), new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's methods\n{2} methods in the other view")), new AxisToolTip("{0} methods"));

  public static final NrOfMethods PROTOTYPE = new NrOfMethods();

  @Override
  protected NrOfMethods create() {
    return new NrOfMethods();
  }
}
