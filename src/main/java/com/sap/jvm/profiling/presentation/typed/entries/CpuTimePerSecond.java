/*
 * Declares CPU time per second as a quantity type, reusing duration units with its own per-second
 * labels, plus a tag and tool tip texts for each display context; create yields fresh instances of
 * this type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n.___2;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Represents the CPU time per second.
 */
public class CpuTimePerSecond extends BaseQuantity<CpuTimePerSecond> {
        
    /**
     * Each label pairs a translation context with its short symbol, ordered from nanoseconds per
     * second up to years per second.
     */
    public static final String[] UNITS = {
        /* nano seconds per second */
        __("Unit|nanoseconds per second", "ns/s"),
        /* micro seconds per second */
        __("Unit|microseconds per second", "\u00B5s/s"),
        /* milli seconds per second */
        __("Unit|milliseconds per second", "ms/s"),
        /* seconds per second */
        __("Unit|seconds per second", "s/s"),
        /* minutes per second */
        __("Unit|minutes per second", "m/s"),
        /* hours per second */
        __("Unit|hours per second", "h/s"),
        /* days per second */
        __("Unit|days per second", "d/s"),
        /* years per second */
        __("Unit|years per second", "y/s"),
    };
    
    /**
     * The single-value and axis tool tips say only CPU time, without per second, unlike the
     * snapshot, view, root and diff tool tips.
     */
    public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("cpuTimePerSecond"), new DurationUnits(UNITS), new SingleToolTip(___2("{0} CPU time")),
            new SnapshotToolTip(___2("{0} of the snapshot's CPU time per second")), new ViewToolTip(___2("{0} of the view's CPU time per second")),
            new ParentToolTip(___2("{0} of the root's CPU time per second")), new DiffToolTip(__("{0} is the diff value, {1} the percentage diff and {2} the other value",
                    "{0}\n{1} of the other view's CPU time per second\n{2} CPU time in the other view")), new AxisToolTip("{1} CPU time"));
    
    public static final CpuTimePerSecond PROTOTYPE = new CpuTimePerSecond();
    
    @Override
    protected CpuTimePerSecond create() {
        // Returning this exact type lets BaseQuantity<CpuTimePerSecond> build matching instances.
        return new CpuTimePerSecond();
    }

    
}
