/*
 * Defines a count of failed overflow refills as a typed quantity. SPEC holds its tag and text
 * templates, PROTOTYPE is a shared instance, and BASE_TYPE names the class this quantity relates
 * to. All three are static but not final, so any code can reassign them after class
 * initialization.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfFailedOverflowRefills extends BaseQuantity<NrOfFailedOverflowRefills> {
    /**
     * Shares the tag "nrOfPageFaults" with the cleaned-card and failed-steal counts. The diff
     * template takes the diff at {0}, the percentage at {1} and the other view's value at {2}.
     */
    public static BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfPageFaults"),
        new SingleToolTip(I18n.___2("{0} failed overflow refills")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's failed overflow refills")),
        new ViewToolTip(I18n.___2("{0} of the view's failed overflow refills")),
        new ParentToolTip(I18n.___2("{0} of the root's failed overflow refills")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's failed overflow refills\n{2} failed overflow refills in the other view")),
        new AxisToolTip("{0} failed overflow refills"));
    public static NrOfFailedOverflowRefills PROTOTYPE = new NrOfFailedOverflowRefills();
    /**
     * Points at this class itself, whereas the failed-steal count points at NrOfStealOperations.
     */
    public static Class<?> BASE_TYPE = NrOfFailedOverflowRefills.class;

    /**
     * Returns a new NrOfFailedOverflowRefills of the concrete type the base class is parameterised
     * with.
     */
    @Override
    protected NrOfFailedOverflowRefills create() {
        return new NrOfFailedOverflowRefills();
    }

}
