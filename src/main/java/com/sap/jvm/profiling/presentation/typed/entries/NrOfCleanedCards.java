/*
 * Defines a count of cleaned cards as a typed quantity. Its SPEC holds the tag and the single,
 * snapshot, view, root, diff and axis text templates. PROTOTYPE is a shared instance, and create
 * builds new ones of this concrete type for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfCleanedCards extends BaseQuantity<NrOfCleanedCards> {
    /**
     * The tag is "nrOfPageFaults", the same string used by the failed-refill and failed-steal
     * counts. The diff template uses {0} for the diff, {1} for the percentage diff and {2} for the
     * other view's count.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfPageFaults"),
        new SingleToolTip(I18n.___2("{0} cleaned cards")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's cleaned cards")),
        new ViewToolTip(I18n.___2("{0} of the view's cleaned cards")),
        new ParentToolTip(I18n.___2("{0} of the root's cleaned cards")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's cleaned cards\n{2} cleaned cards in the other view")),
        new AxisToolTip("{0} cleaned cards"));
    /**
     * Built after SPEC in textual static-initialization order.
     */
    public static final NrOfCleanedCards PROTOTYPE = new NrOfCleanedCards();

    /**
     * Yields a new NrOfCleanedCards so that the base class's generic type stays concrete.
     */
    @Override
    protected NrOfCleanedCards create() {
        return new NrOfCleanedCards();
    }

}
