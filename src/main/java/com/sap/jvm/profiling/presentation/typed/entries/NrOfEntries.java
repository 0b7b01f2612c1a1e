/*
 * Defines a plain count of entries as a typed quantity, with a minimal SPEC and the usual
 * prototype and factory for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfEntries extends BaseQuantity<NrOfEntries> {
    /**
     * Only a tag and a single-value tooltip are given. No snapshot, view, root, diff or axis
     * template is supplied for this quantity.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfEntries"),
        new SingleToolTip(I18n.___2("{0} entries")));
    public static final NrOfEntries PROTOTYPE = new NrOfEntries();

    @Override
    protected NrOfEntries create() {
        return new NrOfEntries();
    }

}
