/*
 * Defines a count of heap regions holding only garbage as a typed quantity. SPEC gives its tag and
 * text templates, PROTOTYPE is a shared instance, and BASE_TYPE places it under NrOfHeapRegions.
 * create hands the generic base new instances of this concrete class.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfGarbageOnlyHeapRegions extends BaseQuantity<NrOfGarbageOnlyHeapRegions> {
    /**
     * Reuses the tag "nrOfWeakReferences", as NrOfHeapRegions and NrOfFinalReferences do. The diff
     * template fills {0} with the diff, {1} with the percentage and {2} with the other view's
     * count.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfWeakReferences"),
        new SingleToolTip(I18n.___2("{0} garbage-only heap regions")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's garbage-only heap regions")),
        new ViewToolTip(I18n.___2("{0} of the view's garbage-only heap regions")),
        new ParentToolTip(I18n.___2("{0} of the root's garbage-only heap regions")),
        new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
            "{0}\n{1} of the other view's garbage-only heap regions\n{2} garbage-only heap regions in the other view")),
        new AxisToolTip("{0} garbage-only heap regions"));
    public static final NrOfGarbageOnlyHeapRegions PROTOTYPE = new NrOfGarbageOnlyHeapRegions();
    /**
     * Links this narrower region count to the general NrOfHeapRegions quantity.
     */
    public static final Class<?> BASE_TYPE = NrOfHeapRegions.class;

    /**
     * Returns a fresh instance of the concrete subtype for the base class.
     */
    @Override
    protected NrOfGarbageOnlyHeapRegions create() {
        return new NrOfGarbageOnlyHeapRegions();
    }

}
