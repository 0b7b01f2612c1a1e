/*
 * Renders a memory usage change as "before → after" byte text beside a three-part bar scaled
 * against a maximum, and builds a tooltip with both values, their percentages of the maximum and
 * the difference. One text node and one bar node sit in a single right-aligned root that every
 * getRenderer call rewrites and returns, so the returned node reflects only the latest entry.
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

public class MemoryUsageBeforeAndAfterRenderer extends EntryRendererBase {
  /** The tag for the text. */
  public static final String TEXT_TAG = "nrOfBytes.number";

  /** The tag for the percentage bar. */
  public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.before-after-bar";

  /**
   * Assigned only in the constructor and reused by every call, which overwrites their contents.
   */
  private TextNode textNode;

  private PercentageBarNode percentageNode;
  private RendererNode root;

  public MemoryUsageBeforeAndAfterRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    textNode = viewer.newTextNode(null);
    percentageNode = viewer.newPercentageBarNode();

    root = viewer.newAlignNode(
      1,
      viewer.newOrderedMultiChildNode(
        new int[]{0, 1, 2},
        new RendererNode[] {
          theme.decorate(TEXT_TAG, viewer, textNode),
          viewer.newSpaceNode(10),
          theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
        }
      )
    );
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext,
    ColumnContext columnContext) {
    MemoryUsageBeforeAndAfter usage = (MemoryUsageBeforeAndAfter) entry;
    long before = usage.getBefore();
    long after = usage.getAfter();
    long max = usage.getMax();

    return getRenderer(before, after, max);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext contextInfo,
      ColumnContext columnContext) {
    // Passing one value for before, after and max takes the before >= after branch with every
    // ratio at 1.0, giving a completely filled bar.
    return getRenderer(9311354L, 9311354L, 9311354L);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext,
    ColumnContext columnContext) {
    MemoryUsageBeforeAndAfter usage = (MemoryUsageBeforeAndAfter) entry;
    long before = usage.getBefore();
    long after = usage.getAfter();
    long max = usage.getMax();
    // The difference shown is taken from getQuantity rather than computed from before and after.
    long diff = usage.getQuantity();

    return getToolTip(before, after, max, diff);
  }

  private RendererNode getRenderer(long before, long after, long max) {
    // Each byte count goes through DataFormatter and the two are joined by a right arrow, U+2192.
    textNode.setText(DataFormatter.getNrOfBytesText(before) + " " + '\u2192' + " " +
      DataFormatter.getNrOfBytesText(after));

    // The smaller of the two values is the part present both before and after.
    long common = Math.min(before, after);

    // Floating-point division: a max of 0 yields Infinity, or NaN when the value is also 0, rather
    // than an exception.
    double percBefore = (double)before/max;
    double percAfter = (double)after/max;

    double percCommon = (double)common/max;

    // Example with max 1000: before 800 and after 300 give 0.8, 0.3, 0.3; before 200 and after 600
    // give 0.6, 0.6, 0.2.
    if (percBefore >= percAfter) {
      percentageNode.setPercentage(percBefore, percCommon, percCommon);
    } else {
      percentageNode.setPercentage(percAfter, percAfter, percCommon);
    }

    return root;
  }

  private String getToolTip(long before, long after, long max, long diff) {
    StringBuilder result = new StringBuilder();
    // The pattern formats the ratio as a percentage with at most two decimals, so 0.8 prints as
    // 80%.
    result.append(I18n.__("Absolute and percentage", "Before: {0} ({1,number,#.##%})",
      DataFormatter.getNrOfBytesText(before), Double.valueOf((double)before/max)));
    result.append("\n");
    result.append(I18n.__("Absolute and percentage", "After: {0} ({1,number,#.##%})",
      DataFormatter.getNrOfBytesText(after), Double.valueOf((double)after/max)));
    result.append("\n");
    result.append(I18n.___3("Difference: {0}", DataFormatter.getNrOfBytesText(diff)));
    return result.toString();
  }
}
