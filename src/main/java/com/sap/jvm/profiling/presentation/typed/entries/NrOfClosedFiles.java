/*
 * Defines a count of closed files as a typed quantity. Unlike plain counts, its SPEC is an
 * anonymous subclass that takes the rendering maximum from the entry context. PROTOTYPE and create
 * give BaseQuantity<NrOfClosedFiles> instances of the concrete type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfClosedFiles extends BaseQuantity<NrOfClosedFiles> {
    /**
     * The trailing braces make SPEC an anonymous BaseQuantityRendererSpec, so getMaxFromContext
     * below replaces the inherited version for this quantity only.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfClosedFiles"),
        new SingleToolTip(I18n.___2("{0} closed files")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's closed files")),
        new ViewToolTip(I18n.___2("{0} of the view's closed files")),
        new ParentToolTip(I18n.___2("{0} of the root's closed files")),
        new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
            "{0}\n{1} of the other view's closed files\n{2} files sockets in the other view")),
        new AxisToolTip("{0} files sockets")) {
        // Reads the maximum closed-file count from the entry context and ignores columnContext
        // entirely.
        @Override
        public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
            // A null context gives no maximum to read, so the method falls through to 0 instead of
            // dereferencing null.
            if (context != null) {
                return context.getMaxClosedFiles();
            }
            // Example: a call with a null context returns 0, whatever the column context holds.
            return 0;
        }
    };
    public static final NrOfClosedFiles PROTOTYPE = new NrOfClosedFiles();

    @Override
    protected NrOfClosedFiles create() {
        return new NrOfClosedFiles();
    }

}
