/*
 * Declares CPU time as a quantity type: SPEC gives its tag, duration units and tool tip texts for
 * each display context, and create supplies fresh instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n.___2;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Represents the CPU time.
 */
public class CpuTime extends BaseQuantity<CpuTime> {
    
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("cpuTime"), new DurationUnits(), new SingleToolTip(___2("{0} CPU time")),
            new SnapshotToolTip(___2("{0} of the snapshot's CPU time")), new ViewToolTip(___2("{0} of the view's CPU time")),
            new ParentToolTip(___2("{0} of the root's CPU time")), new DiffToolTip(__("{0} is the diff value, {1} the percentage diff and {2} the other value",
                    "{0}\n{1} of the other view's CPU time\n{2} CPU time in the other view")), new AxisToolTip("{1} CPU time"));
    
    public static final CpuTime PROTOTYPE = new CpuTime();
    
    @Override
    protected CpuTime create() {
        // Returning CpuTime lets BaseQuantity<CpuTime> build instances of this exact type.
        return new CpuTime();
    }

    
}
