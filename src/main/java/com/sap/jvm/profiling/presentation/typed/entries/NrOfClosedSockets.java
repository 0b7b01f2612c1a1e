/*
 * Defines a count of closed sockets as a typed quantity. Its SPEC overrides getMaxFromContext so
 * the rendering maximum comes from the entry context's closed-socket maximum. PROTOTYPE and create
 * supply concrete instances to BaseQuantity<NrOfClosedSockets>.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfClosedSockets extends BaseQuantity<NrOfClosedSockets> {
    /**
     * An anonymous subclass of BaseQuantityRendererSpec carries the tag and the usual six
     * templates. The diff template puts the diff at {0}, the percentage at {1} and the other
     * view's count at {2}.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
        new Tag("nrOfClosedSockets"),
        new SingleToolTip(I18n.___2("{0} closed sockets")),
        new SnapshotToolTip(I18n.___2("{0} of the snapshot's closed sockets")),
        new ViewToolTip(I18n.___2("{0} of the view's closed sockets")),
        new ParentToolTip(I18n.___2("{0} of the root's closed sockets")),
        new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
            "{0}\n{1} of the other view's closed sockets\n{2} closed sockets in the other view")),
        new AxisToolTip("{0} closed sockets")) {
        // Takes the maximum only from the entry context and never consults columnContext.
        @Override
        public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
            // Guards against a null context, because the method would otherwise dereference null.
            if (context != null) {
                return context.getMaxClosedSockets();
            }
            // With no context there is no known maximum, so the method returns 0. For example,
            // getMaxFromContext(null, anyColumn) gives 0.
            return 0;
        }
    };
    public static final NrOfClosedSockets PROTOTYPE = new NrOfClosedSockets();

    @Override
    protected NrOfClosedSockets create() {
        return new NrOfClosedSockets();
    }

}
