/*
 * Defines a count of failed steal operations as a typed quantity. Its SPEC supplies the tag and
 * templates, PROTOTYPE a shared instance, and BASE_TYPE ties it to NrOfStealOperations. These
 * static fields are not final, so later assignments replace them for every user.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfFailedStealOperations extends BaseQuantity<NrOfFailedStealOperations> {
    /**
     * Uses the tag "nrOfPageFaults", as do the cleaned-card and failed-refill counts. In the diff
     * template, {0} is the diff, {1} the percentage diff and {2} the other view's count.
     */
    public static BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfPageFaults"),
        new SingleToolTip(I18n.___2("{0} failed steal operations")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's failed steal operations")),
        new ViewToolTip(I18n.___2("{0} of the view's failed steal operations")),
        new ParentToolTip(I18n.___2("{0} of the root's failed steal operations")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's failed steal operations\n{2} failed steal operations in the other view")),
        new AxisToolTip("{0} failed steal operations"));
    public static NrOfFailedStealOperations PROTOTYPE = new NrOfFailedStealOperations();
    /**
     * Relates failed steal operations to the broader NrOfStealOperations quantity as their base
     * type.
     */
    public static Class<?> BASE_TYPE = NrOfStealOperations.class;

    /**
     * Produces a new NrOfFailedStealOperations so that the generic base works with the concrete
     * subtype.
     */
    @Override
    protected NrOfFailedStealOperations create() {
        return new NrOfFailedStealOperations();
    }

}
