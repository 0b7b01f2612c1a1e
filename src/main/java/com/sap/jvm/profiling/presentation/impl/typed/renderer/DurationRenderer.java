/*
 * Turns duration entries, held in milliseconds, into renderer trees and tooltip text that show
 * them as hours:minutes:seconds. The four root nodes built in the constructor all share one number
 * node, so each rendering call first writes the value into that node and then picks a root: plain,
 * with a percentage bar, or decorated by the sign of a diff. Because that node is overwritten on
 * every call, a returned root shows only the most recent entry. Grouped children are summed into
 * one duration and drawn the same way.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.DurationDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * A renderer which displays a duration and a percentage value.
 */
public final class DurationRenderer extends EntryRendererBase {
    /**
     * Both constants count seconds, because getDurationText divides milliseconds down to whole
     * seconds before splitting them.
     */
    public static final int HOUR = 3600;
    public static final int MINUTE = 60;

    public static final String NUMBER_TAG = "duration.number";
    public static final String PERCENTAGE_TAG = "duration.percentage";
    public static final String PERCENTAGE_BAR_TAG = "duration.percentage-bar";
    public static final String NEG_NUMBER_TAG = "duration.neg-number";
    public static final String POS_NUMBER_TAG = "duration.pos-number";

    private final NumberFormat integerFormat;
    private final NumberFormat percentageFormat;

    /**
     * All four roots wrap this single node, so a value set for one root also appears in the
     * others.
     */
    private final NumberNode numberNode;
    private final PercentageBarNode percentageNode;
    private final RendererNode withoutPercentageRoot;
    private final RendererNode withPercentageRoot;
    private final RendererNode diffPositiveRoot;
    private final RendererNode diffNegativeRoot;

    public DurationRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
        super (listener);
        integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        // Fixing both fraction limits to 2 makes a fraction of 0.1234 format as 12.34% in an
        // English-style locale.
        percentageFormat.setMinimumFractionDigits(2);
        percentageFormat.setMaximumFractionDigits(2);
        numberNode = viewer.newNumberNode();
        percentageNode = viewer.newPercentageBarNode();
        withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
        // Order {0, 1, 2} places the number first, then a 10-unit gap, then the percentage bar.
        withPercentageRoot =
            viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int [] /* order*/ { 0, 1, 2 },
                    new RendererNode[] {theme.decorate(NUMBER_TAG, viewer, numberNode),
                    viewer.newSpaceNode(10),
                    theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
        diffPositiveRoot = viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
        diffNegativeRoot = viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
        // Diffs are checked before the cast to Duration so that they go to the signed layout.
        if (entry instanceof DurationDiff) {
            return getDiffRenderer((DurationDiff)entry, context);
        }
        Duration duration = (Duration)entry;
        numberNode.setNumber(duration.getDuration(), getDurationText(duration.getDuration()));
        if (duration.hasPercentage()) {
            percentageNode.setPercentage(duration.getPercentage(), 0, 0);
            return withPercentageRoot;
        } else {
            return withoutPercentageRoot;
        }
    }

    private RendererNode getDiffRenderer(DurationDiff entry, EntryContext context) {
        long duration = entry.getDuration();
        // Only positive diffs get a "+ " prefix, because getDurationText already writes '-' for
        // negatives; -5000 ms gives "-0:00:05" on diffNegativeRoot, and 0 gives "0:00:00" on the
        // undecorated root.
        numberNode.setNumber(duration,  ((duration > 0) ? "+ " : "") + getDurationText(duration));
        return (duration == 0) ? withoutPercentageRoot : (duration < 0) ? diffNegativeRoot : diffPositiveRoot;
    }

    /**
     * These bounds give the widest and narrowest texts for layout sizing: 2^50 ms is 1125899906842
     * s, about 312749974 hours, while 2^30 ms is 1073741 s, shown as "298:15:41".
     */
    private static final long MAX_DURATION = (1L << 50);
    private static final long MIN_DURATION = (1L << 30);

    public RendererNode getMaximumVersion(EntryContext context) {
        // The percentage-bar root is returned, so the measured width includes the bar as well as
        // the long number.
        numberNode.setNumber(MAX_DURATION, getDurationText(MAX_DURATION));
        return withPercentageRoot;
    }

    public RendererNode getMinimumVersion(EntryContext context) {
        numberNode.setNumber(MIN_DURATION, getDurationText(MIN_DURATION));
        return withPercentageRoot;
    }

    /**
     * Durations are summed, and the total is taken from the last entry that has a percentage. With
     * no such entry, or with an empty array, the result has no percentage, and an empty array sums
     * to 0.
     */
    private Duration getCombinedDuration(Object[] entries) {
        long durationSum = 0;
        long totalDuration = 0;
        boolean hasPercentage = false;
        for (Object entry : entries) {
            Duration duration = (Duration)entry;
            durationSum += duration.getDuration();
            if (duration.hasPercentage()) {
                hasPercentage = true;
                totalDuration = duration.getTotalDuration();
            }
        }
        if (hasPercentage) {
            return new Duration(durationSum, totalDuration);
        } else {
            return new Duration(durationSum);
        }
    }

    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry [] entries, EntryContext context) {
        return getRenderer(getCombinedDuration(entries), context);
    }

    /**
     * For 3723000 ms at a percentage of 0.25, an English locale gives "1:02:03 (3,723,000 ms,
     * 25.00%)". Without a percentage the text stops after the millisecond count.
     */
    public String getToolTip(Object entry) {
        if (entry instanceof DurationDiff) {
            return getDiffToolTip((DurationDiff)entry);
        }
        Duration duration = (Duration)entry;
        long durationInMillis = duration.getDuration();
        StringBuilder result = new StringBuilder(getDurationText(durationInMillis));
        if (duration.hasPercentage()) {
            result.append(" (");
            result.append(integerFormat.format(durationInMillis));
            result.append(" ").append(I18n.__ ("Unit|short|millisecond", "ms"));
            result.append(", ");
            result.append(percentageFormat.format(duration.getPercentage()));
            result.append(')');
        } else {
            result.append(" (");
            result.append(integerFormat.format(durationInMillis));
            result.append(" ").append(I18n.__ ("Unit|short|millisecond", "ms"));
            result.append(")");
        }
        return result.toString();
    }

    private String getDiffToolTip(DurationDiff entry) {
        long durationInMillis = entry.getDuration();
        StringBuilder result = new StringBuilder(getDurationText(durationInMillis));
        result.append(" (");
        result.append(integerFormat.format(durationInMillis));
        result.append(" ").append(I18n.__ ("Unit|short|millisecond", "ms"));
        result.append(")");
        if (entry.hasPercentage()) {
            // The absolute value is taken because the sentence states a share of the other view's
            // time, and the sign is already visible in the duration text.
            double percentage = Math.abs(entry.getPercentage());
            result.append("\n");
            result.append(I18n.__("Percentage", "{0} of the other view's time", percentageFormat.format(percentage)));
            result.append("\n");
            result.append(I18n.___3("{0} in the other view", getDurationText(entry.getOtherDuration())));
        }
        return result.toString();
    }

    public String getPercentageText(double percentage) {
        return percentageFormat.format(percentage);
    }

    /**
     * Division truncates toward zero, so -999 ms becomes "0:00:00" with no minus sign, and -1500
     * ms becomes "-0:00:01". Hours have no upper limit or padding, while minutes and seconds are
     * padded to two digits: 3723999 ms becomes 3723 s, which prints as "1:02:03".
     */
    public String getDurationText(long duration) {
        duration /= 1000;
        StringBuffer buffer = new StringBuffer();
        if (duration < 0) {
            buffer.append('-');
            duration = -duration;
        }
        long hours = (duration / HOUR);
        duration -= hours * HOUR;
        long minutes = (duration / MINUTE);
        duration -= minutes * MINUTE;
        buffer.append(hours).append(':');
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes).append(':');
        if (duration < 10) {
            buffer.append('0');
        }
        buffer.append(duration);
        return buffer.toString();
    }
}
