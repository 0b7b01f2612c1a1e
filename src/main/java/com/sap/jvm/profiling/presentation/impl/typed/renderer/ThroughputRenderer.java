/*
 * Turns bytes-per-second quantities into localized text and returns prebuilt, theme-decorated
 * display nodes that show it. The constructor creates one shared number node and wraps it in three
 * aligned roots that differ only in their style tag. Each render method writes the current value
 * into that node and returns the root whose tag fits the sign, so a returned root shows only the
 * latest call's value and must be used before the next call. All display and tooltip text goes
 * through the three-argument getThroughputText, which picks a fixed unit or a unit scaled to the
 * magnitude.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.ByteBasedAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Throughput;
import com.sap.jvm.profiling.presentation.typed.entries.ThroughputDiff;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * A renderer for Throughput entries.
 */
public final class ThroughputRenderer extends QuantityRendererBase {

    /**
     * Tag for normal numbers.
     */
    public static final String NUMBER_TAG = "throughput.number";

    /**
     * Tag for negative numbers.
     */
    public static final String NEG_NUMBER_TAG = "throughput.neg-number";

    /**
     * Tag for positive numbers.
     */
    public static final String POS_NUMBER_TAG = "throughput.pos-number";

    /**
     * Uses the locale's default fraction settings; it serves raw byte counts, truncated fixed
     * units, and values of 100 or more of a unit.
     */
    private final NumberFormat integerFormat;
    /**
     * Always two fraction digits, for 1 to under 10 of a unit: 2048 B/s gives 2.00 kB/s, with the
     * locale's decimal separator.
     */
    private final NumberFormat memoryFormat1;
    /**
     * Always one fraction digit, for 10 to under 100 of a unit: 20480 B/s gives 20.0 kB/s.
     */
    private final NumberFormat memoryFormat2;
    /**
     * Shared by all three roots below; every render call overwrites its number and text.
     */
    private final NumberNode numberNode;
    /**
     * The three roots wrap the same number node in an align node with argument 1 and differ only
     * in the theme tag applied.
     */
    private final RendererNode withoutPercentageRoot;
    private final RendererNode withoutPercentagePositiveRoot;
    private final RendererNode withoutPercentageNegativeRoot;

    /**
     * Used by the two-argument getThroughputText; tooltips bypass it and always request BEST_UNIT.
     */
    private final NrOfBytesFormat defaultFormat;

    /**
     * Constructs a new throughput renderer using the given model viewer, the given theme, and the given model
     * listener.
     * 
     * @param viewer the model viewer
     * @param theme the theme
     * @param listener the model listener
     */
    public ThroughputRenderer(final ModelViewer viewer, final RendererThemeImpl theme, final TypedModelListener listener) {
        // The axis model receives the theme's number locale and translated unit labels from B/s up
        // to EB/s.
        super(
                listener,
                new ByteBasedAxisModel(
                        theme.getNumberLocale(),
                        I18n.__("unit|bytes per second", "B/s"),
                        I18n.__("unit|kilo bytes per second", "KB/s"),
                        I18n.__("unit|mega bytes per second", "MB/s"),
                        I18n.__("unit|giga bytes per second", "GB/s"),
                        I18n.__("unit|tera bytes per second", "TB/s"),
                        I18n.__("unit|peta bytes per second", "PB/s"),
                        I18n.__("unit|exa bytes per second", "EB/s")));
        this.defaultFormat = theme.getSpec().getNrOfBytesFormat();

        // All three formats share the theme's number locale so separators match across rows.
        this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        this.memoryFormat1 = NumberFormat.getInstance(theme.getNumberLocale());
        this.memoryFormat1.setMinimumFractionDigits(2);
        this.memoryFormat1.setMaximumFractionDigits(2);
        this.memoryFormat2 = NumberFormat.getInstance(theme.getNumberLocale());
        this.memoryFormat2.setMinimumFractionDigits(1);
        this.memoryFormat2.setMaximumFractionDigits(1);

        this.numberNode = viewer.newNumberNode();
        this.withoutPercentageRoot =
                viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, this.numberNode));
        this.withoutPercentagePositiveRoot =
                viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, this.numberNode));
        this.withoutPercentageNegativeRoot =
                viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, this.numberNode));
    }

    /**
     * Diff entries are handled separately; any other entry is cast to Throughput, so a different
     * entry type throws ClassCastException.
     */
    public RendererNode getRenderer(final ProviderEntry entry, final EntryContext context) {
        if (entry instanceof ThroughputDiff) {
            return getDiffRenderer((ThroughputDiff)entry, context);
        }

        final Throughput throughput = (Throughput)entry;
        final long throughputValue = throughput.getQuantity();
        // The maximum throughput from the context only changes the result when the format is
        // BEST_GLOBAL_UNIT.
        this.numberNode.setNumber(throughputValue, getThroughputText(throughputValue, context.getMaxThroughput()));
        // Zero and positive values get the normal tag, negative the neg tag.
        return throughputValue >= 0 ? this.withoutPercentageRoot
            : this.withoutPercentageNegativeRoot;
    }

    /**
     * Positive values get a "+ " prefix; negative ones already carry the formatter's minus sign,
     * so 3072 prints as "+ 3.00 kB/s" under best-unit scaling.
     */
    private RendererNode getDiffRenderer(final ThroughputDiff throughput, final EntryContext context) {
        final long throughputValue = throughput.getThroughput();
        this.numberNode.setNumber(throughputValue, (throughputValue > 0 ? "+ " : "")
            + getThroughputText(throughputValue, context.getMaxThroughput()));
        // Zero uses the normal tag, positive the positive tag, negative the negative tag.
        return throughputValue == 0 ? this.withoutPercentageRoot : throughputValue > 0
            ? this.withoutPercentagePositiveRoot
            : this.withoutPercentageNegativeRoot;
    }

    public RendererNode getMaximumVersion(final EntryContext context) {
        // Formats the context's maximum bytes against itself and prefixes three spaces.
        this.numberNode.setNumber(context.getMaxBytes(), "   " + getThroughputText(context.getMaxBytes(), context.getMaxBytes()));
        return this.withoutPercentageRoot;
    }

    public RendererNode getMinimumVersion(final EntryContext context) {
        // Same as the maximum version but without the leading spaces.
        this.numberNode.setNumber(context.getMaxBytes(), getThroughputText(context.getMaxBytes(), context.getMaxBytes()));
        return this.withoutPercentageRoot;
    }

    /**
     * Sums the quantities of all entries into a new Throughput; an empty array yields 0, and each
     * element must be a Throughput or the cast throws.
     */
    private Throughput getCombinedThroughput(final Object[] entries) {
        long throughputSum = 0;
        for (Object entry : entries) {
            Throughput throughput = (Throughput)entry;
            throughputSum += throughput.getQuantity();
        }
        return new Throughput(throughputSum);
    }

    @Override
    public RendererNode getRendererForOtherChildren(final ProviderEntry[] entries, final EntryContext context) {
        Throughput throughput = getCombinedThroughput(entries);
        long throughputSum = throughput.getThroughput();
        // The sum gets the same "+ " prefix rule as a diff, scaled against the context's maximum
        // bytes.
        this.numberNode.setNumber(throughputSum, (throughputSum > 0 ? "+ " : "")
            + getThroughputText(throughputSum, context.getMaxBytes()));
        // Whatever the sign of the sum, the normal root is returned.
        return throughputSum == 0 ? this.withoutPercentageRoot : throughputSum > 0
            ? this.withoutPercentageRoot
            : this.withoutPercentageRoot;
    }

    @Override
    public RendererNode getRendererForCombinedItems(final ProviderEntry[] entries, final EntryContext context) {
        // Combined items render exactly like other-children groups.
        return getRendererForOtherChildren(entries, context);
    }

    @Override
    public String getToolTip(final ProviderEntry entry, final EntryContext context) {
        // Diff entries go to getDiffToolTip; others are cast to Throughput and formatted from
        // their quantity.
        if (entry instanceof ThroughputDiff) {
            return getDiffToolTip((ThroughputDiff)entry, context);
        }

        final Throughput throughput = (Throughput)entry;
        final long throughputValue = throughput.getQuantity();
        return getToolTipThroughputText(throughputValue, context);
    }

    private String getDiffToolTip(final ThroughputDiff throughput, final EntryContext context) {
        // Builds the tooltip from the diff's quantity through the same helper as plain entries.
        final StringBuilder result = new StringBuilder(getToolTipThroughputText(throughput.getQuantity(), context));
        return result.toString();
    }

    /**
     * From 1024 upward the scaled text is followed by the exact count, so 1536 gives "1.50 kB/s
     * (1,536 bytes/s)" in an English locale; below 1024 the scaled text is already the plain
     * integer, so 500 gives "500 bytes/s".
     */
    private String getToolTipThroughputText(final long throughput, final EntryContext context) {
        String result = null;
        if (Math.abs(throughput) >= 1024) {
            result =
                I18n.___3(
                    "{0} ({1} bytes/s)",
                    getThroughputText(throughput, context.getMaxBytes(), NrOfBytesFormat.BEST_UNIT),
                    this.integerFormat.format(throughput));
        } else {
            result = I18n.___3("{0} bytes/s", getThroughputText(throughput, context.getMaxBytes(), NrOfBytesFormat.BEST_UNIT));
        }
        return result;
    }

    /**
     * Returns the text string for the given throughput and using the given maximal throughput. The resulting string is
     * formatted so that it's easy to compare with other strings based on the given maximum throughput.
     * 
     * @param throughput the throughput to show
     * @param maxThroughput the maximial throughput
     * @return the text describing the given throughput
     */
    public String getThroughputText(final long throughput, final long maxThroughput) {
        return getThroughputText(throughput, maxThroughput, this.defaultFormat);
    }

    /**
     * With BEST_GLOBAL_UNIT and a positive maximum, the unit is chosen from the maximum so every
     * row shares one unit; otherwise from the value itself.
     */
    private String getThroughputText(final long throughput, final long maxThroughput, final NrOfBytesFormat format) {
        final int thousand = 1024;
        final int million = 1024 * 1024;
        // The constants are binary multiples; billion fits an int, but the comparisons against 10
        // and 100 billion cast to long first to avoid int overflow.
        final int billion = 1024 * 1024 * 1024;
        final long absThroughput =
            Math.abs(format == NrOfBytesFormat.BEST_GLOBAL_UNIT && maxThroughput > 0 ? maxThroughput : throughput);
        if (format != NrOfBytesFormat.BEST_UNIT && format != NrOfBytesFormat.BEST_GLOBAL_UNIT) {
            // Fixed units truncate toward zero through the long cast, so 1536 with ALWAYS_KB gives
            // "1 kB/s".
            if (format == NrOfBytesFormat.NO_UNIT) { return this.integerFormat.format(throughput); }
            if (format == NrOfBytesFormat.ALWAYS_KB) { return this.integerFormat.format((long)(throughput / (double)thousand))
                + " kB/s"; }
            if (format == NrOfBytesFormat.ALWAYS_MB) { return this.integerFormat.format((long)(throughput / (double)million))
                + " MB/s"; }
            if (format == NrOfBytesFormat.ALWAYS_GB) { return this.integerFormat.format((long)(throughput / (double)billion))
                + " GB/s"; }
        }

        // Any other format falls back to choosing the best unit
        if (absThroughput < thousand) {
            // Below 1024 the raw count is printed with no unit and no locale grouping.
            return Integer.toString((int)throughput);
        } else if (absThroughput < 10 * thousand) {
            return this.memoryFormat1.format(throughput / (double)thousand) + " kB/s";
        } else if (absThroughput < 100 * thousand) {
            return this.memoryFormat2.format(throughput / (double)thousand) + " kB/s";
        } else if (absThroughput < million) {
            // Integer division truncates before formatting: 500000 / 1024 is 488, giving "488
            // kB/s".
            return this.integerFormat.format(throughput / thousand) + " kB/s";
        } else if (absThroughput < 10 * million) {
            return this.memoryFormat1.format(throughput / (double)million) + " MB/s";
        } else if (absThroughput < 100 * million) {
            return this.memoryFormat2.format(throughput / (double)million) + " MB/s";
        } else if (absThroughput < billion) {
            // Integer division again, so 209715200 / 1048576 gives "200 MB/s".
            return this.integerFormat.format(throughput / million) + " MB/s";
        } else if (absThroughput < 10 * (long)billion) {
            return this.memoryFormat1.format(throughput / (double)billion) + " GB/s";
        } else if (absThroughput < 100 * (long)billion) {
            return this.memoryFormat2.format(throughput / (double)billion) + " GB/s";
        } else {
            // GB/s is the largest unit used here; 100 GB/s and above stay in GB/s with truncated
            // integer division.
            return this.integerFormat.format(throughput / billion) + " GB/s";
        }
    }

    @Override
    public String getToolTipForOtherChildren(final ProviderEntry[] entries, final EntryContext context) {
        // The tooltip for a group is that of a single Throughput holding the summed quantity.
        return getToolTip(getCombinedThroughput(entries), context);
    }

    @Override
    public String getToolTipForCombinedItems(final ProviderEntry[] entries, final EntryContext context) {
        // Combined items share the other-children tooltip.
        return getToolTipForOtherChildren(entries, context);
    }
}
