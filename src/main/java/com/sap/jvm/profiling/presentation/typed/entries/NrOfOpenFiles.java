/*
 * Gives the count of open files a tag and tooltip texts through SPEC, and offers PROTOTYPE plus a
 * create factory typed on this class.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfOpenFiles extends BaseQuantity<NrOfOpenFiles> {

  /**
   * No getMaxFromContext override is made here, unlike NrOfOpenedFiles, so the spec's own maximum
   * logic applies.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfOpenFiles"), new SingleToolTip(I18n.___2("{0} open files")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's open files")),
      new ViewToolTip(I18n.___2("{0} of the view's open files")), new ParentToolTip(I18n.___2("{0} of the root's open files")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's open files\n{2} open files in the other view")), new AxisToolTip("{0} open files"));


  public static final NrOfOpenFiles PROTOTYPE = new NrOfOpenFiles();

  @Override
  protected NrOfOpenFiles create() {
    return new NrOfOpenFiles();
  }
}
