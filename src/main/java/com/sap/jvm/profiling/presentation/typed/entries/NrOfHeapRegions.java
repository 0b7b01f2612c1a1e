/*
 * Defines a count of heap regions as a typed quantity. NrOfGarbageOnlyHeapRegions names it as its
 * base type. SPEC holds the tag and templates, and PROTOTYPE and create supply concrete instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfHeapRegions extends BaseQuantity<NrOfHeapRegions> {
    /**
     * The tag string is "nrOfWeakReferences". In the diff template, {0} is the diff, {1} the
     * percentage diff and {2} the other view's region count.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfWeakReferences"),
        new SingleToolTip(I18n.___2("{0} heap regions")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's heap regions")),
        new ViewToolTip(I18n.___2("{0} of the view's heap regions")),
        new ParentToolTip(I18n.___2("{0} of the root's heap regions")),
        new DiffToolTip(
            I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's heap regions\n{2} heap regions in the other view")),
        new AxisToolTip("{0} heap regions"));
    /**
     * A shared instance created once, during class initialization.
     */
    public static final NrOfHeapRegions PROTOTYPE = new NrOfHeapRegions();

    /**
     * Yields a new NrOfHeapRegions matching the generic parameter of BaseQuantity.
     */
    @Override
    protected NrOfHeapRegions create() {
        return new NrOfHeapRegions();
    }

}
