/*
 * Defines a count of invocations as a typed quantity. SPEC holds the tag and the single, snapshot,
 * view, root, diff and axis templates. PROTOTYPE and create provide concrete instances to the
 * generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfInvocations extends BaseQuantity<NrOfInvocations> {
    /**
     * NrOfIterations uses the same tag, "nrOfInvocations". The diff template puts the diff at {0},
     * the percentage at {1} and the other view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfInvocations"),
        new SingleToolTip(I18n.___2("{0} invocations")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's invocations")),
        new ViewToolTip(I18n.___2("{0} of the view's invocations")),
        new ParentToolTip(I18n.___2("{0} of the root's invocations")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's invocations\n{2} invocations in the other view")),
        new AxisToolTip("{0} invocations"));
    /**
     * Initialized after SPEC in textual order.
     */
    public static final NrOfInvocations PROTOTYPE = new NrOfInvocations();

    /**
     * Returns a new NrOfInvocations typed as the base class's self parameter.
     */
    @Override
    protected NrOfInvocations create() {
        return new NrOfInvocations();
    }

}
