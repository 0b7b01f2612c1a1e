/*
 * Defines a count of JNI weak references as a typed quantity. SPEC carries the tag and templates,
 * PROTOTYPE is a shared instance, and BASE_TYPE relates it to NrOfObjects. create supplies
 * concrete instances to BaseQuantity<NrOfJniWeakReferences>.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfJniWeakReferences extends BaseQuantity<NrOfJniWeakReferences> {
    /**
     * Has its own tag, "nrOfJniWeakReferences". The diff template fills {0} with the diff, {1}
     * with the percentage diff and {2} with the other view's count.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfJniWeakReferences"),
        new SingleToolTip(I18n.___2("{0} JNI weak references")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's JNI weak references")),
        new ViewToolTip(I18n.___2("{0} of the view's JNI weak references")),
        new ParentToolTip(I18n.___2("{0} of the root's JNI weak references")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's JNI weak references\n{2} JNI weak references in the other view")),
        new AxisToolTip("{0} JNI weak references"));
    public static final NrOfJniWeakReferences PROTOTYPE = new NrOfJniWeakReferences();
    /**
     * Names NrOfObjects as the base type, the same as NrOfFinalReferences.
     */
    public static final Class<?> BASE_TYPE = NrOfObjects.class;

    /**
     * Returns a new NrOfJniWeakReferences matching the generic self type.
     */
    @Override
    protected NrOfJniWeakReferences create() {
        return new NrOfJniWeakReferences();
    }

}
