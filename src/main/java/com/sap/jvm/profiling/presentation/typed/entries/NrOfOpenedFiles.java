/*
 * Defines the opened-files count as a quantity whose SPEC, beyond the tag and tooltip texts,
 * overrides getMaxFromContext so that the maximum comes from the entry context's opened-files
 * maximum; PROTOTYPE and create supply instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfOpenedFiles extends BaseQuantity<NrOfOpenedFiles>{

  /**
   * Created once as an anonymous subclass so the override lives with the spec.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfOpenedFiles"),
      new SingleToolTip(I18n.___2("{0} opened files")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's opened files")),
      new ViewToolTip(I18n.___2("{0} of the view's opened files")), new ParentToolTip(I18n.___2("{0} of the root's opened files")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's opened files\n{2} opened files in the other view")), new AxisToolTip(
          "{0} opened files")){
    
    @Override
    public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
      if (context != null){
        return context.getMaxOpenedFiles();
      }
      // A null entry context yields 0, not an exception.
      return 0;
    }
    
  };


  public static final NrOfOpenedFiles PROTOTYPE = new NrOfOpenedFiles();

  @Override
  protected NrOfOpenedFiles create() {
    return new NrOfOpenedFiles();
  }
}
