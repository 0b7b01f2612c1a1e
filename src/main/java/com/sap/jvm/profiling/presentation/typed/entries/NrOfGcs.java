/*
 * Defines a count of garbage collections as a typed quantity. It has a full SPEC of tag and
 * templates plus the usual prototype and factory for BaseQuantity<NrOfGcs>.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfGcs extends BaseQuantity<NrOfGcs> {
    /**
     * The tooltips show the value at {0}. The diff template adds the percentage diff at {1} and
     * the other view's GC count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfGcs"),
        new SingleToolTip(I18n.___2("{0} GCs")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's GCs")),
        new ViewToolTip(I18n.___2("{0} of the view's GCs")),
        new ParentToolTip(I18n.___2("{0} of the root's GCs")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's GCs\n{2} GCs in the other view")),
        new AxisToolTip("{0} GCs"));
    /**
     * Built after SPEC, so SPEC is set before this constructor runs.
     */
    public static final NrOfGcs PROTOTYPE = new NrOfGcs();

    /**
     * Returns a new NrOfGcs of the concrete self type.
     */
    @Override
    protected NrOfGcs create() {
        return new NrOfGcs();
    }

}
