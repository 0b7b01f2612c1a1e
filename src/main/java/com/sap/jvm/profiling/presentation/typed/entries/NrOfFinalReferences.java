/*
 * Defines a count of final references as a typed quantity. SPEC holds its tag and tooltip and axis
 * templates, PROTOTYPE is a shared instance, and BASE_TYPE relates it to NrOfObjects. create
 * supplies further instances of the concrete type to BaseQuantity.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfFinalReferences extends BaseQuantity<NrOfFinalReferences> {
    /**
     * Carries the tag "nrOfWeakReferences", also used by the heap-region counts. The diff template
     * shows the diff at {0}, the percentage at {1} and the other view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfWeakReferences"),
        new SingleToolTip(I18n.___2("{0} final references")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's final references")),
        new ViewToolTip(I18n.___2("{0} of the view's final references")),
        new ParentToolTip(I18n.___2("{0} of the root's final references")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's final references\n{2} final references in the other view")),
        new AxisToolTip("{0} final references"));
    public static final NrOfFinalReferences PROTOTYPE = new NrOfFinalReferences();
    /**
     * Names NrOfObjects as the base type, the same choice made for JNI weak references.
     */
    public static final Class<?> BASE_TYPE = NrOfObjects.class;

    /**
     * Returns a new NrOfFinalReferences typed as the self-type argument of BaseQuantity.
     */
    @Override
    protected NrOfFinalReferences create() {
        return new NrOfFinalReferences();
    }

}
