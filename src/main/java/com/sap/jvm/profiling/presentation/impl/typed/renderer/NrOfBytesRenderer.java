/*
 * Turns byte-count entries from the profiling model into renderer node trees and tooltip text. One
 * NumberNode and one PercentageBarNode are built once and shared by six prebuilt root trees. Each
 * render call writes the current value into those shared nodes and returns one root, so a returned
 * tree shows only what the latest call wrote. The root is chosen by two things: whether a
 * percentage bar applies, and whether a sign is shown, which picks the positive, negative or
 * neutral theme tag. Rows that stand for several entries are first merged by getCombinedBytes and
 * then drawn or described with the same logic as a single entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.ByteBasedAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfBytesRenderer extends QuantityRendererBase {
  /**
   * Theme tags for the number node: NUMBER_TAG is for unsigned values, and POS_NUMBER_TAG and
   * NEG_NUMBER_TAG are for signed values above and below zero.
   */
  final public static String NUMBER_TAG = "nrOfBytes.number";
  final public static String NEG_NUMBER_TAG = "nrOfBytes.neg-number";
  final public static String POS_NUMBER_TAG = "nrOfBytes.pos-number";
  final public static String PERCENTAGE_TAG = "nrOfBytes.percentage";
  final public static String PERCENTAGE_BAR_TAG = "nrOfBytes.percentage-bar";

  final private NumberFormat integerFormat;
  final private NumberFormat percentageFormat;
  
  /**
   * Two fraction digits, used for values from 1 up to under 10 of a unit.
   */
  final private NumberFormat memoryFormat1;
  /**
   * One fraction digit, used for values from 10 up to under 100 of a unit.
   */
  final private NumberFormat memoryFormat2;

  /**
   * Shared by every root below and overwritten on each render call, so callers must use a returned
   * tree before the next call.
   */
  final private NumberNode numberNode;
  final private PercentageBarNode percentageNode;

  /**
   * Roots without a percentage bar, one per sign style.
   */
  final private RendererNode withoutPercentageRoot;
  final private RendererNode withoutPercentagePositiveRoot;
  final private RendererNode withoutPercentageNegativeRoot;

  /**
   * Roots with the number, a space node and the percentage bar, one per sign style.
   */
  final private RendererNode withPercentageRoot;
  final private RendererNode withPercentagePositiveRoot;
  final private RendererNode withPercentageNegativeRoot;
  
  /**
   * Format taken from the theme spec and used by the public two-argument getNrOfBytesText.
   */
  final private NrOfBytesFormat defaultFormat;

  public NrOfBytesRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(listener, new ByteBasedAxisModel(theme.getNumberLocale(), I18n.__t(I18n.TextType.XFLD, "Unit|short|bytes", "B"), I18n.__t(I18n.TextType.XFLD, "Unit|short|kilo bytes", "KB"), I18n.__t(I18n.TextType.XFLD, "Unit|short|mega bytes", "MB"), I18n.__t(I18n.TextType.XFLD, "Unit|short|giga bytes", "GB"), I18n.__t(I18n.TextType.XFLD, "Unit|short|tera bytes", "TB"), I18n.__t(I18n.TextType.XFLD, "Unit|short|peta bytes", "PB"), I18n.__t(I18n.TextType.XFLD, "Unit|short|exa bytes", "EB")));
    
    defaultFormat = theme.getSpec().getNrOfBytesFormat();
    
    this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());

    this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    // A percent instance multiplies by 100, so 0.1234 is shown as 12.34% (separators follow the
    // locale).
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);

    this.memoryFormat1 = NumberFormat.getInstance(theme.getNumberLocale());
    memoryFormat1.setMinimumFractionDigits(2);
    memoryFormat1.setMaximumFractionDigits(2);

    this.memoryFormat2 = NumberFormat.getInstance(theme.getNumberLocale());
    memoryFormat2.setMinimumFractionDigits(1);
    memoryFormat2.setMaximumFractionDigits(1);

    this.numberNode = viewer.newNumberNode();
    this.percentageNode = viewer.newPercentageBarNode();

    this.withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
    this.withoutPercentagePositiveRoot = viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
    this.withoutPercentageNegativeRoot = viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));

    // The order array keeps the children as number, space, bar; all three roots decorate the same
    // numberNode and percentageNode.
    this.withPercentageRoot = viewer.newAlignNode(1,
      viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    this.withPercentagePositiveRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(POS_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    this.withPercentageNegativeRoot = viewer.newAlignNode(1,
            viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(NEG_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
 }

  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    // Diff entries always show a sign and never a bar, so they take their own path.
    if (entry instanceof NrOfBytesDiff) {
      return getDiffRenderer((NrOfBytesDiff) entry, context);
    } else {
      // Any entry that is not a diff must be an NrOfBytes, or this cast throws.
      final NrOfBytes nrOfBytes = (NrOfBytes) entry;
      
      final boolean showSign = nrOfBytes.showSign();
      
      final long bytes = nrOfBytes.getNrOfBytes();
      // Only positive values get the "+ " prefix; negatives already carry a minus from the number
      // format. With no context the value acts as its own maximum.
      numberNode.setNumber(bytes, (showSign && bytes > 0 ? "+ " : "") + getNrOfBytesText(bytes, context == null ? bytes : context.getMaxBytes()));

      if (nrOfBytes.hasPercentage()) {
        // The bar takes up to three values, from the most specific kind first: parent, then
        // displayed, then total; slots with no value are set to 0.
        if (nrOfBytes.hasParentBytesPercentage()) {
          percentageNode.setPercentage(nrOfBytes.getParentBytesPercentage(), nrOfBytes.getDisplayedBytesPercentage(), nrOfBytes.getTotalBytesPercentage());
        } else if (nrOfBytes.hasDisplayedBytesPercentage()) {
          percentageNode.setPercentage(nrOfBytes.getDisplayedBytesPercentage(), nrOfBytes.getTotalBytesPercentage(), 0);
        } else {
          percentageNode.setPercentage(nrOfBytes.getPercentage(), 0, 0);
        }

        // Zero, or an entry without showSign, uses the neutral root even when signed.
        return showSign && bytes != 0 ? (bytes > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
      } else {
        return showSign && bytes != 0 ? (bytes > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : withoutPercentageRoot;
      }
    }
  }

  private RendererNode getDiffRenderer(NrOfBytesDiff nrOfBytes, EntryContext context) {
    final long bytes = nrOfBytes.getNrOfBytes();
    // The context is read without a null check here, so callers must pass one.
    numberNode.setNumber(bytes, (bytes > 0 ? "+ " : "") + getNrOfBytesText(bytes, context.getMaxBytes()));
    // Zero gets the neutral root; any other diff is styled by its sign.
    return bytes == 0 ? withoutPercentageRoot : (bytes > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);
  }

  public RendererNode getMaximumVersion(EntryContext context) {
    // Fills the number with the context maximum plus three leading spaces. The bar keeps whatever
    // value the last call left in it.
    numberNode.setNumber(context.getMaxBytes(), "   " + getNrOfBytesText(context.getMaxBytes(), context.getMaxBytes()));
    return withPercentageRoot;
    }

  public RendererNode getMinimumVersion(EntryContext context) {
    // Same as getMaximumVersion but without padding, returning the same root.
    numberNode.setNumber(context.getMaxBytes(), getNrOfBytesText(context.getMaxBytes(), context.getMaxBytes()));
    return withPercentageRoot;
  }
  
  /**
   * Sums the byte counts, but each total comes from the last entry that has that kind of
   * percentage; totals are not summed. For example, 100 and 300 bytes with total 1000 become
   * NrOfBytes(400, 1000, showSign). An empty array gives NrOfBytes(0).
   */
  private NrOfBytes getCombinedBytes(Object[] entries) {
    long nrOfBytesSum = 0;

    long total1 = 0;
    long total2 = 0;
    long total3 = 0;

    boolean hasPercentage1 = false;
    boolean hasPercentage2 = false;
    boolean hasPercentage3 = false;
    
    boolean showSign = false;

    for (final Object entry : entries) {
      final NrOfBytes nrOfBytes = (NrOfBytes) entry;
      nrOfBytesSum += nrOfBytes.getNrOfBytes();
      if (nrOfBytes.hasPercentage()) {
        if (nrOfBytes.hasParentBytesPercentage()) {
          total3 = nrOfBytes.getNrOfParentBytes();
          hasPercentage3 = true;
        }
        if (nrOfBytes.hasDisplayedBytesPercentage()) {
          total2 = nrOfBytes.getNrOfDisplayedBytes();
          hasPercentage2 = true;
        }
        total1 = nrOfBytes.getTotalNrOfBytes();
        hasPercentage1 = true;
      }
      
      // The sign is shown if any entry shows it.
      showSign |= nrOfBytes.showSign();
    }
    
    // Picks the constructor by the most specific percentage kind seen; showSign is passed only to
    // the total-only constructor.
    if (hasPercentage3) {
      return new NrOfBytes(nrOfBytesSum, total1, total2, total3);
    } else if (hasPercentage2) {
      return new NrOfBytes(nrOfBytesSum, total1, total2);
    } else if (hasPercentage1) {
      return new NrOfBytes(nrOfBytesSum, total1, showSign);
    } else {
      return new NrOfBytes(nrOfBytesSum);
    }
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
    // The merged entry is then rendered with the same branch rules as a single entry.
    final NrOfBytes nrOfBytes = getCombinedBytes(entries);
    final boolean showSign = nrOfBytes.showSign();
    final long nrOfBytesSum = nrOfBytes.getNrOfBytes();
    numberNode.setNumber(nrOfBytesSum, (showSign && nrOfBytesSum > 0 ? "+ " : "") + getNrOfBytesText(nrOfBytesSum, context.getMaxBytes()));
    if (nrOfBytes.hasParentBytesPercentage()) {
      percentageNode.setPercentage(nrOfBytes.getParentBytesPercentage(), nrOfBytes.getDisplayedBytesPercentage(), nrOfBytes.getTotalBytesPercentage());
      return showSign && nrOfBytesSum != 0 ? (nrOfBytesSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot; 
    } else if (nrOfBytes.hasDisplayedBytesPercentage()) {
      percentageNode.setPercentage(nrOfBytes.getDisplayedBytesPercentage(), nrOfBytes.getTotalBytesPercentage(), 0);
      return showSign && nrOfBytesSum != 0 ? (nrOfBytesSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else if (nrOfBytes.hasPercentage()) {
      // With only a total, the bar is set from getTotalBytesPercentage.
      percentageNode.setPercentage(nrOfBytes.getTotalBytesPercentage(), 0, 0);
      return showSign && nrOfBytesSum != 0 ? (nrOfBytesSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else {
      // Without a bar, every outcome here is the neutral root, so no sign styling applies.
      return showSign && nrOfBytesSum != 0 ? (nrOfBytesSum > 0 ? withoutPercentageRoot : withoutPercentageRoot) : withoutPercentageRoot;
    }
  }

  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
    // Combined items are drawn exactly like the other-children row.
    return getRendererForOtherChildren(entries, context);
  }
  
  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context) {
    if (entry instanceof NrOfBytesDiff) {
      return getDiffToolTip((NrOfBytesDiff) entry, context);
    } else {
      final NrOfBytes nrOfBytes = (NrOfBytes) entry;
      
      final long bytes = nrOfBytes.getNrOfBytes();
  
      // The first line is the byte text, followed by one line for each percentage the entry has.
      StringBuilder result = new StringBuilder(getToolTipNrOfBytesText(bytes, context));
      if (nrOfBytes.hasPercentage()) {
        if (nrOfBytes.hasParentBytesPercentage()) {
          // These asserts state the rule that a parent percentage implies both other kinds; they
          // run only when assertions are enabled.
          assert nrOfBytes.hasTotalBytesPercentage();
          assert nrOfBytes.hasDisplayedBytesPercentage();
          
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the root's bytes", percentageFormat.format(nrOfBytes.getParentBytesPercentage())));
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the view's bytes", percentageFormat.format(nrOfBytes.getDisplayedBytesPercentage())));
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the snapshot's bytes", percentageFormat.format(nrOfBytes.getTotalBytesPercentage())));
        } else if (nrOfBytes.hasDisplayedBytesPercentage()) {
          assert nrOfBytes.hasTotalBytesPercentage();
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the view's bytes", percentageFormat.format(nrOfBytes.getDisplayedBytesPercentage())));
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the snapshot's bytes", percentageFormat.format(nrOfBytes.getTotalBytesPercentage())));
        } else {
          result.append("\n");
          result.append(I18n.__("Percentage", "{0} of the snapshot's bytes", percentageFormat.format(nrOfBytes.getTotalBytesPercentage())));
        }
      }
      
      return result.toString();
    }
  }
  
  private String getDiffToolTip(NrOfBytesDiff nrOfBytes, EntryContext context) {
    StringBuilder result = new StringBuilder(getToolTipNrOfBytesText(nrOfBytes.getNrOfBytes(), context));
    if (nrOfBytes.hasPercentage()) {
      // The absolute value is taken, so the other-view share is shown without a sign.
      final double percentage = Math.abs(nrOfBytes.getTotalBytesPercentage());
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the other view's bytes", percentageFormat.format(percentage)));
      result.append("\n");
      // The second line gives the other view's byte count, using the same context.
      result.append(I18n.___3("{0} in the other view", getToolTipNrOfBytesText(nrOfBytes.getOtherNrOfBytes(), context)));
    }
    
    return result.toString();
  }

  private String getToolTipNrOfBytesText(final long bytes, EntryContext context) {
    String result = null;
    // With no context the value is its own maximum; BEST_UNIT ignores the maximum anyway.
    final long contextMaxBytes = context != null ? context.getMaxBytes() : bytes;
    // At 1024 bytes and above, the exact count is added. For example, 2048 becomes "2.00 kB (2,048
    // bytes)" in an English locale.
    if (Math.abs(bytes) >= 1024L) {
      result = I18n.___3("{0} ({1} bytes)", getNrOfBytesText(bytes, contextMaxBytes, NrOfBytesFormat.BEST_UNIT), integerFormat.format(bytes));
    } else {
      result = I18n.___3("{0} bytes", getNrOfBytesText(bytes, contextMaxBytes, NrOfBytesFormat.BEST_UNIT));
    }
    return result;
  }

  /**
   * Uses the same two-digit percent format as the tooltips.
   */
  public String getPercentageText(double percentage) {
    return percentageFormat.format(percentage);
  }
  
  public String getNrOfBytesText(final long nrOfBytes, final long maxNrOfBytes) {
    // Formats with the theme's default format.
    return getNrOfBytesText(nrOfBytes, maxNrOfBytes, defaultFormat);
  }
  
  private String getNrOfBytesText(final long nrOfBytes, final long maxNrOfBytes, NrOfBytesFormat format) {
    // Units are powers of 1024. billion is 2^30 and fits in an int; it is cast to long before
    // being multiplied by 10 or 100, because those products would overflow int.
    final int thousand    = 1024;
    final int million     = 1024 * thousand;
    final int billion     = 1024 * million;
    
    
    // For BEST_GLOBAL_UNIT with a positive maximum, the unit is picked from the maximum while the
    // value itself is still divided. For example, 512 bytes under a 5 MB maximum prints "0.00 MB".
    final long absNrOfBytes = Math.abs((format == NrOfBytesFormat.BEST_GLOBAL_UNIT && maxNrOfBytes > 0) ? maxNrOfBytes : nrOfBytes);
    
    
    // use BEST_UNIT as fallback for special NrOfBytesFormat cases which cannot be applied:
    if ((format == NrOfBytesFormat.BEST_UNIT || format == NrOfBytesFormat.BEST_GLOBAL_UNIT)) {
      // this will just fall through to the default code below        
    } else if (format == NrOfBytesFormat.NO_UNIT) {
      // The raw integer count, with no unit.
      return integerFormat.format(nrOfBytes);
    } else if (format == NrOfBytesFormat.ALWAYS_KB) {
      // Fixed units truncate toward zero through the long cast, so 1500 bytes prints "1 kB".
      return integerFormat.format((long)(nrOfBytes / 1_024.0)) + " kB";
    } else if (format == NrOfBytesFormat.ALWAYS_MB) {
      return integerFormat.format((long)(nrOfBytes / 1_048_576.0)) + " MB";
    } else if (format == NrOfBytesFormat.ALWAYS_GB) {
      return integerFormat.format((long)(nrOfBytes / 1_073_741_824.0)) + " GB";
    }
    
    // stay here for the default (if no special) calculation of byte display units:
    if (absNrOfBytes < thousand) {
      // The int cast keeps the value, since its magnitude is below 1024 here.
      return Integer.toString((int) nrOfBytes) + " B";
    }
    if (absNrOfBytes < (10 * thousand)) {
      // For example, 1536 bytes prints "1.50 kB".
      return memoryFormat1.format(nrOfBytes / (double) thousand) + " kB";
    }
    if (absNrOfBytes < (100 * thousand)) {
      return memoryFormat2.format(nrOfBytes / (double) thousand) + " kB";
    }
    if (absNrOfBytes < (thousand * thousand)) {
      // Integer division truncates, so 500,000 bytes prints "488 kB".
      return integerFormat.format(nrOfBytes / thousand) + " kB";
    }
    if (absNrOfBytes < (10 * million)) {
      return memoryFormat1.format(nrOfBytes / (double) million) + " MB";
    }
    if (absNrOfBytes < (100 * million)) {
      return memoryFormat2.format(nrOfBytes / (double) million) + " MB";
    }
    if (absNrOfBytes < (thousand * million)) {
      return integerFormat.format(nrOfBytes / million) + " MB";
    }
    if (absNrOfBytes < (10 * (long) billion)) {
      return memoryFormat1.format(nrOfBytes / (double) billion) + " GB";
    }
    if (absNrOfBytes < (100 * (long) billion)) {
      return memoryFormat2.format(nrOfBytes / (double) billion) + " GB";
    }
    // From 100 GB upward the value stays in whole GB, truncated, and no larger unit is used.
    return integerFormat.format(nrOfBytes / (long) billion) + " GB";
  }
  
  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context) {
    // The tooltip is built from the merged entry, so its percentages reflect the last contributing
    // entry's totals.
    return getToolTip(getCombinedBytes(entries), context);
  }
  
  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
    // Combined items share the other-children tooltip.
    return getToolTipForOtherChildren(entries, context);
  }
}
