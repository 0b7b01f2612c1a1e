/*
 * Defines a count of loaded array classes as a typed quantity. SPEC gives the tag and templates,
 * PROTOTYPE a shared instance, and BASE_TYPE places it under NrOfClasses. create builds further
 * concrete instances for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfLoadedArrayClasses extends BaseQuantity<NrOfLoadedArrayClasses> {

    /**
     * The templates follow the common layout. The diff template shows the diff at {0}, the
     * percentage at {1} and the other view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfLoadedArrayClasses"),
        new SingleToolTip(I18n.___2("{0} loaded array classes")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's loaded array classes")),
        new ViewToolTip(I18n.___2("{0} of the view's loaded array classes")),
        new ParentToolTip(I18n.___2("{0} of the root's loaded array classes")),
        new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
            "{0}\n{1} of the other view's loaded array classes\n{2} loaded array classes in the other view")),
        new AxisToolTip("{0} loaded array classes")
    );
    public static final NrOfLoadedArrayClasses PROTOTYPE = new NrOfLoadedArrayClasses();
    /**
     * Relates array classes to the general NrOfClasses quantity as their base type.
     */
    public static final Class<?> BASE_TYPE = NrOfClasses.class;

    /**
     * Returns a fresh NrOfLoadedArrayClasses typed as BaseQuantity's self parameter.
     */
    @Override
    protected NrOfLoadedArrayClasses create() {
        return new NrOfLoadedArrayClasses();
    }
}
