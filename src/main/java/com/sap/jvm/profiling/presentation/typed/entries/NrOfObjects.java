/*
 * Defines the object count as a typed quantity whose SPEC, besides its tag and tooltips, overrides
 * getMaxFromContext so that the maximum comes from the entry context's object maximum. PROTOTYPE
 * and create supply shared and fresh instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfObjects extends BaseQuantity<NrOfObjects> {
   
  /**
   * An anonymous subclass of the spec, created once in this static field.
   */
  public static final com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfObjects"), new SingleToolTip(I18n.___2("{0} objects")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's objects")),
      new ViewToolTip(I18n.___2("{0} of the view's objects")), new ParentToolTip(I18n.___2("{0} of the root's objects")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's objects\n{2} objects in the other view")), new AxisToolTip(
          "{0} objects")){
    
    @Override
    public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
      if (context != null){
        return context.getMaxObjects();
      }
      // With no entry context there is no maximum to report, so 0 is returned.
      return 0;
    }
    
  };

  public static final NrOfObjects PROTOTYPE = new NrOfObjects();

  @Override
  protected NrOfObjects create() {
    return new NrOfObjects();
  }
}
