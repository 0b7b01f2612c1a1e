/*
 * Renders a memory usage change as "before → after" byte text beside a bar scaled against a
 * maximum. The tooltip gives one line for each value, with its share of the maximum, plus a
 * difference line. The single text, bar and root nodes are rewritten on each getRenderer call. So
 * a returned root shows only the latest values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for memory usage before and after
 */
public class MemoryUsageBeforeAndAfterRenderer extends EntryRendererBase {

  public static final String TEXT_TAG = "nrOfBytes.number";
  public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.before-after-bar";

  /**
   * The single node tree shared by every call. Its contents are overwritten by each getRenderer
   * call.
   */
  private TextNode textNode;
  private PercentageBarNode percentageNode;
  private RendererNode root;

  /**
   * Constructor
   *
   * @param viewer
   *          model viewer
   * @param theme
   *          theme implementation
   */
  public MemoryUsageBeforeAndAfterRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    this.textNode = viewer.newTextNode(null);
    this.percentageNode = viewer.newPercentageBarNode();
    // The aligned root holds the text, a spacer of 10 and the bar, in fixed order.
    this.root = viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(TEXT_TAG, viewer, textNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    MemoryUsageBeforeAndAfter usage = ((MemoryUsageBeforeAndAfter) entry);
    long before = usage.getBefore();
    long after = usage.getAfter();
    long max = usage.getMax();
    return getRenderer(before, after, max);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // Equal before, after and max give a fully filled bar, with the same size text on both sides
    // of the arrow, as a sizing sample.
    return getRenderer(9311354, 9311354, 9311354);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    MemoryUsageBeforeAndAfter usage = ((MemoryUsageBeforeAndAfter) entry);
    long before = usage.getBefore();
    long after = usage.getAfter();
    long max = usage.getMax();
    // The difference is taken from the entry's quantity, not computed from before and after here.
    long diff = usage.getQuantity();
    return getToolTip(before, after, max, diff);
  }

  /**
   * Returns the renderer for the given memory sizes
   *
   * @param before
   *          memory used before
   * @param after
   *          memory used after
   * @param max
   *          maximum allocatable memory
   * @return a node, which renders this memory usage
   */
  private RendererNode getRenderer(long before, long after, long max) {
    textNode.setText(DataFormatter.getNrOfBytesText(before) + I18n.sanitize(" \u2192 ") + DataFormatter.getNrOfBytesText(after));
    // The shared part is the smaller of the two values, so the bar can show it apart from the
    // growth or shrinkage.
    long common = Math.min(before, after);
    // A zero max makes these double divisions produce infinity or NaN instead of throwing.
    double percBefore = ((double) before) / max;
    double percAfter = ((double) after) / max;
    double percCommon = ((double) common) / max;
    // Shrinking case, example max 1000, before 800, after 300: gives 0.8, 0.3, 0.3. Equal values
    // also take this branch.
    if (percBefore >= percAfter) {
      percentageNode.setPercentage(percBefore, percCommon, percCommon);
    } else {
      // Growing case, example max 1000, before 200, after 600: gives 0.6, 0.6, 0.2.
      percentageNode.setPercentage(percAfter, percAfter, percCommon);
    }
    return root;
  }

  private String getToolTip(long before, long after, long max, long diff) {
    StringBuilder result = new StringBuilder();
    // Above 999 bytes, the line adds the exact byte count with a byte unit next to the percentage.
    // Smaller values show only the formatted size and percentage. For example, 2048 of 4096 gives
    // a share of 50%.
    if (before > 999) {
      result.append(I18n
          .__("Absolute and percentage", "{0} used before ({1} = {2,number,#.##%})", new Object[] { DataFormatter.getNrOfBytesText(before),
              DataFormatter.getNumberText(before) + DataFormatter.UNIT_SEP + I18n.__("Unit|bytes", "B"), Double.valueOf((double) before / max) }));
    } else {
      result.append(
          I18n.__("Absolute and percentage", "{0} used before ({1,number,#.##%})", new Object[] { DataFormatter.getNrOfBytesText(before), Double.valueOf((double) before / max) }));
    }
    result.append("\n");

    // The same two formats are used for the after value, with the same 999-byte cutoff.
    if (after > 999) {
      result.append(
          I18n.__("Absolute and percentage", "{0} used after ({1} = {2,number,#.##%})", new Object[] { DataFormatter.getNrOfBytesText(after),
              DataFormatter.getNumberText(after) + DataFormatter.UNIT_SEP + I18n.__("Unit|bytes", "B"), Double.valueOf((double) after / max) }));
    } else {
      result.append(
          I18n.__("Absolute and percentage", "{0} used after ({1,number,#.##%})", new Object[] { DataFormatter.getNrOfBytesText(after), Double.valueOf((double) after / max) }));
    }
    result.append("\n");

    // The last line has no trailing newline, so the tooltip is exactly three lines.
    result.append(I18n.___2("Difference: {0}", new Object[] { DataFormatter.getNrOfBytesText(diff) }));

    return result.toString();
  }

}
