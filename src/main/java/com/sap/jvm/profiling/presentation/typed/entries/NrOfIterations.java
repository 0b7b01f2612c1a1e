/*
 * Defines a count of iterations as a typed quantity, with a full SPEC and the usual prototype and
 * factory. Its templates follow the same pattern as those of the invocation count.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfIterations extends BaseQuantity<NrOfIterations> {
    /**
     * Shares the tag "nrOfInvocations" with NrOfInvocations. The diff template puts the diff at
     * {0}, the percentage diff at {1} and the other view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfInvocations"),
        new SingleToolTip(I18n.___2("{0} iterations")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's iterations")),
        new ViewToolTip(I18n.___2("{0} of the view's iterations")),
        new ParentToolTip(I18n.___2("{0} of the root's iterations")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's iterations\n{2} iterations in the other view")),
        new AxisToolTip("{0} iterations"));
    /**
     * A single shared instance, created after SPEC.
     */
    public static final NrOfIterations PROTOTYPE = new NrOfIterations();

    /**
     * Returns a new NrOfIterations of the concrete self type.
     */
    @Override
    protected NrOfIterations create() {
        return new NrOfIterations();
    }

}
