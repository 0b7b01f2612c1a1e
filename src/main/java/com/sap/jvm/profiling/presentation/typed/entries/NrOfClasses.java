/*
 * Defines a count of loaded classes as a typed quantity. The static SPEC holds its tag and the
 * tooltip and axis templates used to render it. PROTOTYPE and create supply instances of the
 * concrete type that BaseQuantity<NrOfClasses> is parameterised with.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfClasses extends BaseQuantity<NrOfClasses> {
    /**
     * Each template shows the formatted value at {0}. The diff template also shows the percentage
     * diff at {1} and the other view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfClasses"),
        new SingleToolTip(I18n.___2("{0} classes")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's classes")),
        new ViewToolTip(I18n.___2("{0} of the view's classes")),
        new ParentToolTip(I18n.___2("{0} of the root's classes")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's classes\n{2} classes in the other view")),
        new AxisToolTip("{0} classes"));
    /**
     * SPEC is declared above this line, so static initialization has already assigned it when this
     * constructor runs.
     */
    public static final NrOfClasses PROTOTYPE = new NrOfClasses();

    /**
     * Returns a fresh NrOfClasses, which matches the self-type argument given to BaseQuantity.
     */
    @Override
    protected NrOfClasses create() {
        return new NrOfClasses();
    }

}
