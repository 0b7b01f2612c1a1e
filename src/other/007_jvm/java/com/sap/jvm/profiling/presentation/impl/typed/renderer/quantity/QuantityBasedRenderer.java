/*
 * Renders long quantities as scaled numbers with unit labels and an optional percentage bar, and
 * builds matching tool tips and axis labels. Subclasses supply parallel arrays of units, scales
 * and tick factors. getScale and getQuantityText pick a scale and format the value. The rendering
 * methods write into one shared number node and one shared percentage-bar node, then return one of
 * six prebuilt root nodes chosen by sign and by whether percentages exist, so a returned root
 * shows only the values from the latest call. Tool-tip templates are assembled by setToolTipTexts
 * and filled by the getToolTip overloads, and the nested axis model derives tick sizes and labels
 * from the same arrays.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.EntryRendererBase;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.AbstractAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.BaseDiffQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Abstract base class for quantity based renderers.
 */
public abstract class QuantityBasedRenderer extends EntryRendererBase implements QuantityRenderer {
    
    /**
     * Tag suffixes are appended to the renderer tag with a dot, e.g. "cpu" becomes "cpu.number",
     * and the resulting key is passed to theme.decorate for the matching node.
     */
    public static final String NUMBER_TAG = "number";

    public static final String NEG_NUMBER_TAG = "neg-number";

    public static final String POS_NUMBER_TAG = "pos-number";

    public static final String PERCENTAGE_TAG = "percentage";
    
    public static final String PERCENTAGE_BAR_TAG = "percentage-bar";
    
    /**
     * Locale-aware formatters built in the constructor: integerFormat shows no fraction digits,
     * percentageFormat and fractionFormat1 show exactly two, and fractionFormat2 shows exactly
     * one.
     */
    private final NumberFormat integerFormat;
    
    private final NumberFormat percentageFormat;
    
    private final NumberFormat fractionFormat1;
    
    private final NumberFormat fractionFormat2;
    
    /**
     * These are the only number node and bar node, and every root below wraps these same
     * instances, so setting a number or percentage here changes what all six roots display.
     */
    private final NumberNode numberNode;
    
    private final PercentageBarNode percentageNode;
    
    /**
     * Roots without a percentage bar; the plain, positive and negative variants differ only in the
     * theme tag used to decorate the number.
     */
    private final RendererNode withoutPercentageRoot;
    
    private final RendererNode withoutPercentagePositiveRoot;
    
    private final RendererNode withoutPercentageNegativeRoot;
    
    /**
     * Roots that put a spacer and the percentage bar after the number; chosen when the entry has
     * percentages or is shown as a share of the context maximum.
     */
    private final RendererNode withPercentageRoot;
    
    private final RendererNode withPercentagePositiveRoot;
    
    private final RendererNode withPercentageNegativeRoot;
    
    /**
     * Scale index used by getQuantityText(long, long). Zero or more fixes the unit to that index,
     * -2 picks the scale from the maximum when one is known, and any other negative value picks it
     * from the quantity itself.
     */
    private final int defaultFormat;
    
    /**
     * Parallel per-scale data: units[i] labels values divided by scales[i], and factors[i] lists
     * multipliers of scales[i] that serve as axis tick sizes and width probes. getScale walks
     * scales from the last index downwards, so they are read in ascending order.
     */
    private final String[] units;
    
    private final long[] scales;
    
    private final long[][] factors;
    
    private final AxisModel axisModel;
    
    /**
     * Message templates built by setToolTipTexts; {0} is the quantity text and {1} to {3} are the
     * percentage texts, in the order the getToolTip overloads pass them.
     */
    private String valueToolTip;
    
    private String onePercentageToolTip;
    
    private String twoPercentageToolTip;
    
    private String threePercentageToolTip;
    
    /**
     * Pattern.quote makes the braces literal, so replaceAll matches the text "{0}" instead of
     * reading it as a regex quantifier.
     */
    private final String firstArgPattern = Pattern.quote("{0}");
    
    /**
     * Takes tick sizes and labels from the owning renderer's scales, factors and formatting,
     * reading its private arrays directly.
     */
    public static class QuantityBasedAxisModel extends AbstractAxisModel {
        
        private final QuantityBasedRenderer renderer;
        
        public QuantityBasedAxisModel(Locale locale, QuantityBasedRenderer renderer) {
            super(locale);
            this.renderer = renderer;
        }

        /**
         * Flattens every scales[i] * factors[i][j] in array order; e.g. scales {1, 1000} with
         * factors {{1, 2, 5}, {1, 2, 5}} give 1, 2, 5, 1000, 2000, 5000.
         */
        @Override
        protected long[] getPossibleTickSizes() {
            ArrayList<Long> ticks = new ArrayList<Long>();
            for (int i = 0; i < this.renderer.scales.length; ++i) {
                for (long factor : this.renderer.factors[i]) {
                    ticks.add(this.renderer.scales[i] * factor);
                }
            }
            long result[] = new long[ticks.size()];
            for (int i = 0; i < result.length; ++i) {
                result[i] = ticks.get(i);
            }
            return result;
        }
        
        /**
         * Always five minor ticks, whatever the major tick size or range.
         */
        @Override
        public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
            return 5;
        }
        
        /**
         * The scale comes from the tick size, not the tick value, so all labels on one axis share
         * a unit; with scales {1, 1000} and a tick size of 2000, a tick at 4000 is labelled 4 in
         * units[1], truncated toward zero.
         */
        @Override
        public String getTickLabel(long tickValue, long tickSize, long min, long max) {
            int scaleIndex = this.renderer.getScale(tickSize);
            return this.renderer.getQuantityTextForAxis(tickValue, 0, scaleIndex);
        }
        
    }
    
    /**
     * The three arrays are stored as given, and units and factors need at least as many entries as
     * scales, because indexes into scales are reused for them.
     */
    public QuantityBasedRenderer(ModelViewer viewer, RendererThemeImpl theme,
            String[] units, long[] scales, long[][] factors, String rendererTag, int defaultFormat) {
        this.units = units;
        this.scales = scales;
        this.factors = factors;
        this.defaultFormat = defaultFormat;
        // The axis model keeps a reference to this renderer and reads its arrays only later, when
        // ticks or labels are requested; the arrays are already assigned above.
        this.axisModel = new QuantityBasedAxisModel(theme.getNumberLocale(), this);
        this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        this.integerFormat.setMaximumFractionDigits(0);
        this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        this.percentageFormat.setMinimumFractionDigits(2);
        this.percentageFormat.setMaximumFractionDigits(2);
        this.fractionFormat1 = NumberFormat.getInstance(theme.getNumberLocale());
        this.fractionFormat1.setMinimumFractionDigits(2);
        this.fractionFormat1.setMaximumFractionDigits(2);
        this.fractionFormat2 = NumberFormat.getInstance(theme.getNumberLocale());
        this.fractionFormat2.setMinimumFractionDigits(1);
        this.fractionFormat2.setMaximumFractionDigits(1);
        // The same numberNode and percentageNode are decorated separately for each root, so each
        // root gets its own themed wrapper around shared content.
        this.numberNode = viewer.newNumberNode();
        this.percentageNode = viewer.newPercentageBarNode();
        this.withoutPercentageRoot = viewer.newAlignNode(1,
                theme.decorate(rendererTag + "." + NUMBER_TAG, viewer, this.numberNode));
        this.withoutPercentagePositiveRoot = viewer.newAlignNode(1,
                theme.decorate(rendererTag + "." + POS_NUMBER_TAG, viewer, this.numberNode));
        this.withoutPercentageNegativeRoot = viewer.newAlignNode(1,
                theme.decorate(rendererTag + "." + NEG_NUMBER_TAG, viewer, this.numberNode));
        this.withPercentageRoot = viewer.newAlignNode(1,
                 viewer.newOrderedMultiChildNode(  new int[] { 0, 1, 2 },
                                                   new RendererNode[] {
                                                         theme.decorate(rendererTag + "." + NUMBER_TAG, viewer, this.numberNode),
                                                         viewer.newSpaceNode(10),
                                                         theme.decorate(rendererTag + "." + PERCENTAGE_BAR_TAG, viewer, this.percentageNode) } ) );
        this.withPercentagePositiveRoot = viewer.newAlignNode(1,
                 viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                                                   new RendererNode[] {
                                                         theme.decorate(rendererTag + "." + POS_NUMBER_TAG, viewer, this.numberNode),
                                                         viewer.newSpaceNode(10),
                                                         theme.decorate(rendererTag + "." + PERCENTAGE_BAR_TAG, viewer, this.percentageNode) } ) );
        this.withPercentageNegativeRoot = viewer.newAlignNode(1,
                 viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                                                   new RendererNode[] {
                                                         theme.decorate(rendererTag + "." + NEG_NUMBER_TAG, viewer, this.numberNode),
                                                         viewer.newSpaceNode(10),
                                                         theme.decorate(rendererTag + "." + PERCENTAGE_BAR_TAG, viewer, this.percentageNode) } ) );
        // Default templates; each percentage text uses {0}, which setToolTipTexts renumbers.
        this.setToolTipTexts("{0}", "{0} of the snapshot", "{0} of the view", "{0} of the parent");
    }

    /**
     * Gets the corrected maximum based on <code>ColumnContext</code> and <code>EntryContext</code> data.
     * 
     * Sub-classes should override this method, if <code>ColumnContext</code> or <code>EntryContext</code> contains information about
     * the maximum value for the column or <code>EntryContext</code>.
     * 
     * @param context
     *            The <code>EntryContext</code> in which this method is called.
     * @param columnContext
     *            The <code>ColumnContext</code> in which this method is called.
     * @return the maximum based on the arguments.
     */
    protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
        // Zero means no known maximum; callers then fall back to the quantity itself or to the
        // value they pass in.
        return 0l;
    }
    
    /**
     * Value-only tool tip, used when the entry carries no total percentage.
     */
    protected String getToolTip(BaseQuantity quantity, EntryContext context, ColumnContext columContext) {
        String quantityText = this.getQuantityShortAndExact(quantity.getQuantity(), context, columContext);
        return I18n.formatText(this.valueToolTip, quantityText);
    }

    /**
     * The single percentage fills {1}, which setToolTipTexts placed on the p1 line.
     */
    protected String getToolTip(BaseQuantity quantity, double totalPercentage, EntryContext context, ColumnContext columContext) {
        String quantityText = this.getQuantityShortAndExact(quantity.getQuantity(), context, columContext);
        String percentText1 = this.getPercentageString(totalPercentage);
        return I18n.formatText(this.onePercentageToolTip, quantityText, percentText1);
    }
    
    /**
     * The first percentage argument fills {1}, which setToolTipTexts placed on the p2 line, and
     * the second fills {2} on the p1 line; getToolTip(ProviderEntry, ...) passes the displayed
     * percentage first and the total second to match.
     */
    protected String getToolTip(BaseQuantity quantity, double totalPercentage, double displayedPercentage, EntryContext context, ColumnContext columContext) {
        String quantityText = this.getQuantityShortAndExact(quantity.getQuantity(), context, columContext);
        String percentText1 = this.getPercentageString(totalPercentage);
        String percentText2 = this.getPercentageString(displayedPercentage);
        return I18n.formatText(this.twoPercentageToolTip, quantityText, percentText1, percentText2);
    }
    
    /**
     * Arguments fill {1} on the p3 line, {2} on the p2 line and {3} on the p1 line; the caller
     * passes the parent, displayed and total percentages in that order.
     */
    protected String getToolTip(BaseQuantity quantity, double totalPercentage, double displayedPercentage, double parentPercentage, EntryContext context, ColumnContext columContext) {
        String quantityText = this.getQuantityShortAndExact(quantity.getQuantity(), context, columContext);
        String percentText1 = this.getPercentageString(totalPercentage);
        String percentText2 = this.getPercentageString(displayedPercentage);
        String percentText3 = this.getPercentageString(parentPercentage);
        return I18n.formatText(this.threePercentageToolTip, quantityText, percentText1, percentText2, percentText3);
    }
    
    /**
     * Builds three lines: the difference with its exact form, its share relative to the other
     * view, and the base value from the other view with its exact form.
     */
    protected String getDiffToolTip(Difference entry, long base, long diff, double percentage, EntryContext context, ColumnContext columContext) {
        StringBuilder result = new StringBuilder(this.getQuantityShortAndExact(diff, context, columContext));
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the other view", this.percentageFormat.format(percentage)));
        result.append("\n");
        result.append(I18n.___3("{0} in the other view", this.getQuantityShortAndExact(base, context, columContext)));
        return result.toString();
    }
    
    /**
     * getP1, getP2 and getP3 return -1.0 when the share is absent, so callers can test with >= 0
     * and a real 0% share still counts as present.
     */
    protected double getP1(BaseQuantity quantity) {
        if (quantity.hasTotalPercentage()) {
            return quantity.getTotalPercentage();
        } else  {
            return -1.0;
        }
    }
    
    protected double getP2(BaseQuantity quantity) {
        if (quantity.hasDisplayedPercentage()) {
            return quantity.getDisplayedPercentage();
        } else  {
            return -1.0;
        }
    }
    
    protected double getP3(BaseQuantity quantity) {
        if (quantity.hasParentPercentage()) {
            return quantity.getParentPercentage();
        } else  {
            return -1.0;
        }        
    }
    
    /**
     * Puts valueText first and replaces {0} in each percentage text with the next free index; e.g.
     * "{0} of the view" becomes "{1} of the view" in the two-percentage template. Percentage lines
     * run from p3 down to p1.
     */
    protected final void setToolTipTexts(String valueText, String p1Text, String p2Text, String p3Text) {
        this.valueToolTip = valueText;
        
        this.onePercentageToolTip = valueText + "\n" + p1Text.replaceAll(this.firstArgPattern, "{1}");
        
        this.twoPercentageToolTip = valueText + "\n" + 
                                    p2Text.replaceAll(this.firstArgPattern, "{1}") + "\n" + 
                                    p1Text.replaceAll(this.firstArgPattern, "{2}");
        
        this.threePercentageToolTip = valueText + "\n" + 
                                      p3Text.replaceAll(this.firstArgPattern, "{1}") + "\n" + 
                                      p2Text.replaceAll(this.firstArgPattern, "{2}") + "\n" +                                      
                                      p1Text.replaceAll(this.firstArgPattern, "{3}");
        
    }
    
    /**
     * Percent formatting multiplies by 100 and keeps two decimals, so 0.1234 becomes 12.34% in an
     * English locale.
     */
    protected final String getPercentageString(double percentage) {
        return this.percentageFormat.format(percentage);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AxisModel getAxisModel() {
        return this.axisModel;
    }

    /**
     * Asks subclasses for a maximum only when at least one context is present, and returns
     * currentMax when the answer is 0.
     */
    private long getMaxFromContext(long currentMax,
            EntryContext context, ColumnContext columnContext) {
        long max = 0l;
        if (columnContext != null || context != null) {
            max = this.getMaxFromContext(context, columnContext);
        }
        if (max == 0) {
            return currentMax;
        } else {
            return max;
        }
    }

    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        // Difference entries take a separate path without a percentage bar; any other entry must
        // be a BaseQuantity.
        if (entry instanceof Difference) {
            return this.getDiffRenderer((Difference) entry, context, columnContext);
        } else {
            BaseQuantity value = (BaseQuantity) entry;
            boolean showSign = value.showSign();
            long quantity = value.getQuantity();
            // Unlike the private overload, this calls the subclass hook even when both contexts
            // are null.
            long contextMax = this.getMaxFromContext(context, columnContext);
            // the context maximum could be 0. In this case, set the max value to the current quantity.
            long maxValue = (contextMax == 0) ? quantity : contextMax;
            // The "+ " prefix is added only for positive values when the entry asks for a sign;
            // negative values carry the formatter's own minus sign.
            this.numberNode.setNumber(quantity, (showSign && quantity > 0 ? "+ " : "") + this.getQuantityText(quantity, maxValue));
            double totalPercentage = this.getP1(value);
            // The shares nest: a total share is needed before the displayed one is read, and a
            // displayed share before the parent one. setPercentage receives them from the
            // outermost present share inward, padded with 0.
            if (totalPercentage >= 0) {
                double displayedPercentage = this.getP2(value);
                if (displayedPercentage >= 0) {
                    double parentPercentage = this.getP3(value);
                    if (parentPercentage >= 0) {
                        // parent > displayed > total
                        this.percentageNode.setPercentage(parentPercentage, displayedPercentage, totalPercentage);
                    } else {
                        // displayed > total > 0
                        this.percentageNode.setPercentage(displayedPercentage, totalPercentage, 0.0);                        
                    }
                } else {
                    // total > 0 > 0
                    this.percentageNode.setPercentage(totalPercentage, 0d, 0d);
                }
                // Signed roots are used only when a sign is requested and the value is non-zero;
                // zero always uses the neutral root.
                return (showSign && quantity != 0) ? 
                           (quantity > 0 ? this.withPercentagePositiveRoot : this.withPercentageNegativeRoot) : 
                           this.withPercentageRoot;
            } else if (value.asPercentageOfMax() && contextMax != 0) {
                // Draws the bar as a share of the context maximum, e.g. 250 against 1000 gives
                // 0.25. A zero context maximum is excluded because maxValue would then be the
                // quantity itself, giving a full bar or 0/0.
                this.percentageNode.setPercentage(1.0 * quantity / maxValue, 0d, 0d);
                return (showSign && quantity != 0) ? 
                           (quantity > 0 ? this.withPercentagePositiveRoot : this.withPercentageNegativeRoot) : 
                           this.withPercentageRoot;
            } else {
                // With no percentages and no usable context maximum, the number is shown alone.
                return (showSign && quantity != 0) ? 
                           (quantity > 0 ? this.withoutPercentagePositiveRoot : this.withoutPercentageNegativeRoot) : 
                           this.withoutPercentageRoot;
            }
        }
    }

    /**
     * Renders the new value minus the old one, adding "+ " to increases regardless of showSign;
     * e.g. old 200 and new 150 give -50 with the negative root. When no context maximum exists,
     * the difference itself serves as the maximum.
     */
    private RendererNode getDiffRenderer(Difference entry, EntryContext context, ColumnContext columnContext) {
        long base = ((BaseQuantity) entry.getOldValue()).getQuantity();
        long diff = ((BaseQuantity) entry.getNewValue()).getQuantity() - base;
        this.numberNode.setNumber(diff, (diff > 0 ? "+ " : "") + this.getQuantityText(diff, this.getMaxFromContext(diff, context, columnContext)));
        return (diff == 0) ? this.withoutPercentageRoot :  (diff > 0 ? this.withoutPercentagePositiveRoot : this.withoutPercentageNegativeRoot);
    }

    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // this version collects probe values for every scale
        // and keeps the widest rendering
        ArrayList<Long> probes = new ArrayList<Long>();
        // Per scale the probes are the value just below the next scale, e.g. 999 for scales {1,
        // 1000}, plus each tick multiple of the scale; for the last scale nextUnit - 1 falls just
        // below that scale itself.
        for (int i = 0; i < this.scales.length; ++i) {
            long unit = this.scales[i];
            long nextUnit = (i == this.scales.length - 1) ? this.scales[i] : this.scales[i + 1];
            probes.add(nextUnit - 1);
            for (long factor : this.factors[i]) {
                probes.add(unit * factor);
            }
        }
        // With a known maximum, probes above it are skipped, so the width fits values up to that
        // maximum; with none, every probe is measured.
        long maxValue = this.getMaxFromContext(0, context, columnContext);
        int maxWidth = 0;
        for (long value : probes) {
            if (maxValue > 0 && value > maxValue) {
                continue;
            }
            // A trailing space is appended to each probe text, so the measured width includes a
            // space after the number.
            String text = this.getQuantityText(value, maxValue) + " ";
            // The previous number and text are saved so a narrower probe can be undone, leaving
            // the node with the widest text found when the loop ends.
            long oldValue = this.numberNode.getNumber();
            String oldText = this.numberNode.getFormattedNumber();
            this.numberNode.setNumber(value, text);
            int width = info.getWidth(this.withPercentageRoot);
            if (width > maxWidth) {
                maxWidth = width;
            } else {
                this.numberNode.setNumber(oldValue, oldText);
            }
        }
        // The returned root holds the widest probe text and whatever percentages were last set on
        // the shared bar node.
        return this.withPercentageRoot;
    }

    /**
     * Sums the quantities of all non-null entries, but each total is copied from the last entry
     * that has that share, not summed, and the richest kind of share seen in any entry picks the
     * constructor. Returns null when every entry is null or the array is empty.
     */
    private BaseQuantity getCombinedQuantity(Object[] entries) {
        long sum = 0l;
        long total1 = 0l;
        long total2 = 0l;
        long total3 = 0l;
        boolean hasPercentage1 = false;
        boolean hasPercentage2 = false;
        boolean hasPercentage3 = false;
        boolean showSign = false;
        boolean hasEntry = false;
        for (Object entry : entries) {
            if (entry != null) {
                hasEntry = true;
                BaseQuantity value = (BaseQuantity) entry;
                sum += value.getQuantity();
                double totalPercentage = this.getP1(value);
                if (totalPercentage >= 0) {
                    double parentPercentage = this.getP3(value);
                    double displayedPercentage = this.getP2(value);
                    // Parent and displayed totals are read only from entries that also have a
                    // total share, matching the nesting in getRenderer.
                    if (parentPercentage >= 0.0) {
                        total3 = value.getParentQuantity();
                        hasPercentage3 = true;
                    } 

                    if (displayedPercentage >= 0.0) {
                        total2 = value.getDisplayedQuantity();
                        hasPercentage2 = true;
                    }
                    
                    total1 = value.getTotalQuantity();
                    hasPercentage1 = true;
                }
                // One entry asking for a sign makes the combined value signed, though the flag is
                // passed on only by the total-only constructor.
                showSign |= value.showSign();
            }
        }
        if (hasPercentage3) {
            return new BaseQuantity(sum, total1, total2, total3);
        } else if (hasPercentage2) {
            return new BaseQuantity(sum, total1, total2);
        } else if (hasPercentage1) {
            return new BaseQuantity(sum, total1, showSign);
        } else if (hasEntry) {
            return new BaseQuantity(sum);
        } else {
            return null;
        }
    }
    
    /**
     * Sums the differences of all non-null entries into a signed quantity; unlike
     * getCombinedQuantity it never returns null, so an all-null array yields 0.
     */
    private BaseQuantity getCombinedQuantityDiff(Object[] entries) {
        long totalDiff = 0;
        boolean showSign = true;
        for (Object entry : entries) {
            if (entry != null) {
                BaseDiffQuantity value = (BaseDiffQuantity) entry;
                totalDiff += value.getDiff();
            }
        }
        return new BaseQuantity(totalDiff, -1, showSign);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
        // Only the first entry decides whether the array holds differences, so entries must not
        // mix kinds or the casts fail; an empty array goes to getCombinedQuantity and yields null.
        boolean assumeDiff = (entries.length > 0 && (entries[0] instanceof BaseDiffQuantity));
        BaseQuantity combined = (assumeDiff) ? this.getCombinedQuantityDiff(entries) : this.getCombinedQuantity(entries);
        if (combined == null) {
            return null;
        }
        boolean showSign = combined.showSign();
        long sum = combined.getQuantity();
        // With no context maximum, the sum itself is used as the maximum.
        this.numberNode.setNumber(sum, (showSign && sum > 0 ? "+ " : "") + this.getQuantityText(sum, this.getMaxFromContext(sum, context, columnContext)));
        // parent != -1 implies displayed != -1 implies total != -1
        if (combined.hasParentPercentage()) {
            // parent > displayed > total > -1
            this.percentageNode.setPercentage(combined.getParentPercentage(), combined.getDisplayedPercentage(), combined.getTotalPercentage());
            return (showSign && (sum != 0)) ?
                       ((sum > 0) ? this.withPercentagePositiveRoot : this.withPercentageNegativeRoot) : 
                       this.withPercentageRoot;
        } else if (combined.hasDisplayedPercentage()) {
            // displayed > total > -1 -> 0
            this.percentageNode.setPercentage(combined.getDisplayedPercentage(), combined.getTotalPercentage(), 0d);
            return (showSign && (sum != 0)) ?
                       ((sum > 0) ? this.withPercentagePositiveRoot : this.withPercentageNegativeRoot) : 
                       this.withPercentageRoot;
        } else if (combined.hasPercentage()) {
            // total > -1 -> 0 -> 0
            this.percentageNode.setPercentage(combined.getTotalPercentage(), 0d, 0d);
            return (showSign && (sum != 0)) ?
                       ((sum > 0) ? this.withPercentagePositiveRoot : this.withPercentageNegativeRoot) : 
                       this.withPercentageRoot;
        } else {
            // Without percentages the neutral root is used whatever the sign.
            return (showSign && (sum != 0)) ?
                       ((sum > 0) ? this.withoutPercentageRoot : this.withoutPercentageRoot) : 
                       this.withoutPercentageRoot;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
        // Combined items render exactly like the other-children summary.
        return this.getRendererForOtherChildren(entries, context, columnContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // A null entry yields an empty tool tip.
        if (entry == null) {
            return "";
        }
        
        if (entry instanceof Difference) {
            Difference diffEntry = (Difference) entry;
            long base = ((BaseQuantity) diffEntry.getOldValue()).getQuantity();
            long diff = ((BaseQuantity) diffEntry.getNewValue()).getQuantity() - base;
            // The share is the absolute change relative to the old value, e.g. old 200 and new 150
            // give 0.25; when the old value is 0 the division gives infinity or NaN, so 0.0 is
            // passed instead.
            double percentage = Math.abs((double) diff / base);
            return this.getDiffToolTip(diffEntry, base, diff, (base == 0) ? 0.0 : percentage, context, columnContext);
        } else {
            BaseQuantity value = (BaseQuantity) entry;
            double totalPercentage = this.getP1(value);
            // Same nesting as in getRenderer; the most detailed template whose shares are all
            // present is chosen.
            if (totalPercentage >= 0) {
                double displayedPercentage = this.getP2(value);
                if (displayedPercentage >= 0) {
                    double parentPercentage = this.getP3(value);
                    if (parentPercentage >= 0) {
                        // parent > displayed > total
                        return this.getToolTip(value, parentPercentage, displayedPercentage, totalPercentage, context, columnContext);
                    } else {
                        // displayed > total
                        return this.getToolTip(value, displayedPercentage, totalPercentage, context, columnContext);
                    }
                } else {
                    // total
                    return this.getToolTip(value, totalPercentage, context, columnContext);
                }
            } else {
                return this.getToolTip(value, context, columnContext);
            }
        }
    }
    
    /**
     * Gets the quantity display string, in its short and precise form.
     * 
     * The short form is exactly equivalent to the quantity that is rendered in the model.
     * 
     * If the short form is inexact, it is followed by a more precise quantity in parentheses, which is rounded according to integer
     * rounding rules.
     * 
     * @param quantity The quantity to be formatted.
     * @param context The <code>EntryContext</code> in which the quantity is formatted.
     * @param columnContext The <code>ColumnContext</code> in which the quantity is formatted.
     * @return the quantity display string.
     */
    protected final String getQuantityShortAndExact(long quantity, EntryContext context, ColumnContext columnContext) {
        // The scaled part uses format -1, so its unit follows the quantity's own magnitude, not
        // the maximum.
        long max = this.getMaxFromContext(quantity, context, columnContext);
        long abs = Math.abs(quantity);
        // Values below scales[1] are already exact in the base unit; e.g. with scales {1, 1000},
        // 12345 renders as 12.3 in units[1] followed by 12345 in units[0] in parentheses, while
        // 999 renders only as 999 in units[0]. A thin space separates each number from its unit.
        if (this.scales.length > 1 && abs >= this.scales[1]) {
            // all quantities with abs >= scales[1] have an inexact short rendering
            return this.getQuantityText(quantity, max, -1) + " (" + this.integerFormat.format(quantity) + "\u2009" + this.units[0] + ")";
        } else {
            return this.integerFormat.format(quantity) + "\u2009" + this.units[0];
        }
    }

    public String getPercentageText(double percentage) {
        return this.percentageFormat.format(percentage);
    }
    
    public String getQuantityText(long quantity, long max) {
        return this.getQuantityText(quantity, max, this.defaultFormat);
    }
    
    /**
     * Divides by the scale and picks precision by magnitude: scale 1, or a value of 100 or more,
     * is truncated to an integer, 10 to under 100 shows one decimal, and smaller values show two;
     * e.g. scale 1000 gives 150 for 150999, 12.3 for 12345 and 2.50 for 2500.
     */
    protected String getTextForFormat(long scale, long quantity, int format, String unit) {
        double asFraction = (double) quantity / scale;
        double abs = Math.abs(asFraction);
        if (scale == 1 || abs >= 100.0) {
            // unscaled quantities and scaled values of 100 or more are rendered as integers
            return this.integerFormat.format((long) asFraction) + "\u2009" + unit;
        } else if (abs >= 10.0) {
            return this.fractionFormat2.format(asFraction) + "\u2009" + unit;
        } else {
            return this.fractionFormat1.format(asFraction) + "\u2009" + unit;            
        }
    }
    
    /**
     * Returns the highest index whose scale does not exceed the quantity, or 0 when the quantity
     * is below every scale, including negatives; with scales {1, 1000, 1000000}, 2500 gives 1.
     */
    public int getScale(long quantity) {
        int curr = this.scales.length - 1;
        while ((quantity < this.scales[curr]) && (curr != 0)) {
            curr--;
        }
        return curr;
    }
    
    /**
     * Hook for axis labels; by default they are formatted like any other quantity text.
     */
    protected String getQuantityTextForAxis(long quantity, long max, int format) {
        return this.getQuantityText(quantity, max, format);
    }
    
    /**
     * A non-negative format fixes the scale index and truncates to an integer, e.g. 2999 at scale
     * 1000 gives 2. A negative one picks the scale from the magnitude and formats through
     * getTextForFormat, which always divides the quantity, never the maximum.
     */
    protected String getQuantityText(long quantity, long max, int format) {
        // format -2 picks the scale from the maximum, if there is one
        long abs = Math.abs((format == -2 && max > 0) ? max : quantity);
        if (format >= 0) {
            return this.integerFormat.format((long) ((double) quantity / this.scales[format])) + "\u2009" + this.units[format];
        } else {
            int curr = this.getScale(abs);
            return this.getTextForFormat(this.scales[curr], quantity, curr, this.units[curr]);
        }
    }
    
    /**
     * Combines the entries as getRendererForOtherChildren does and reuses the single-entry tool
     * tip on the result; an empty or all-null array of plain quantities gives an empty string.
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
        boolean assumeDiff = (entries.length > 0 && (entries[0] instanceof BaseDiffQuantity));
        BaseQuantity combined = (assumeDiff) ? this.getCombinedQuantityDiff(entries) : this.getCombinedQuantity(entries);
        if (combined == null) {
            return "";
        }
        return this.getToolTip((ProviderEntry) combined, context, columnContext);
    }

    /**
     * Combined items get the same tool tip as the other-children summary.
     */
    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
        return this.getToolTipForOtherChildren(entries, context, columnContext);
    }

}
