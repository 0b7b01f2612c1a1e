/*
 * Defines an invocation rate as a typed quantity. Unlike the plain counts, its SPEC adds a Units
 * entry with the per-second suffix and phrases the share tooltips as parts of an invocation rate.
 * PROTOTYPE and create supply concrete instances to BaseQuantity<NrOfInvocationsPerSecond>.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfInvocationsPerSecond extends BaseQuantity<NrOfInvocationsPerSecond> {
    /**
     * The Units entry carries the "/s" text. The single-value tooltip places its value at {1}, not
     * {0}, and the diff template puts the diff at {0}, the percentage at {1} and the other view's
     * rate at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfInvocationsPerSecond"),
        new Units(I18n.__("Unit|number of invocations per second", "/s")),
        new SingleToolTip(I18n.___2("{1} invocations per second")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's invocation rate")),
        new ViewToolTip(I18n.___2("{0} of the view's invocation rate")),
        new ParentToolTip(I18n.___2("{0} of the root's invocation rate")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's invocation rate\n{2} in the other view")),
        new AxisToolTip("{0} invocations per second"));
    /**
     * Constructed after SPEC has been assigned.
     */
    public static final NrOfInvocationsPerSecond PROTOTYPE = new NrOfInvocationsPerSecond();

    /**
     * Returns a fresh NrOfInvocationsPerSecond for the generic base.
     */
    @Override
    protected NrOfInvocationsPerSecond create() {
        return new NrOfInvocationsPerSecond();
    }

}
