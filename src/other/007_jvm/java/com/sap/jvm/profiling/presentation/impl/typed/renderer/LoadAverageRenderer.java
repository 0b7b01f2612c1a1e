package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The renderer for the {@link LoadAverage}.
 */
public final class LoadAverageRenderer extends EntryRendererBase {

  /** The number of load averages that are displayed at most. */
  public static final int MAX_LOADS_TO_DISPLAY = 3;
  
  /** The tag for the load number text. */
  public static final String NUMBER_TAG = "loadAverage.number";

  /** The tag for the load average percentage text. */
  public static final String PERCENTAGE_TAG = "loadAverage.percentage";

  /** The tag for the load average percentage bar. */
  public static final String PERCENTAGE_BAR_TAG = "loadAverage.percentage-bar";

  private final NumberFormat numberFormat;

  /**
   * These nodes are reused on every call, so they always hold the values of the last rendered
   * entry.
   */
  private final TextNode[] textNodes = new TextNode[MAX_LOADS_TO_DISPLAY];
  private final PercentageBarNode[] percentageNodes = new PercentageBarNode[MAX_LOADS_TO_DISPLAY];

  private final RendererNode[] roots = new RendererNode[MAX_LOADS_TO_DISPLAY];
  private final TextNode emptyRoot;

  /**
   * Constructs a new load average renderer.
   *
   * @param viewer                the model viewer
   * @param theme                 the theme used for decoration
   */
  public LoadAverageRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    numberFormat = NumberFormat.getInstance(theme.getNumberLocale());
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);

    RendererNode[] valueRoots = new RendererNode[MAX_LOADS_TO_DISPLAY];

    // roots[i] shows value groups 0..i separated by spaces, so roots[2] shows three loads. Group k
    // is one node instance shared by roots[k] through roots[2].
    for (int i = 0; i < MAX_LOADS_TO_DISPLAY; ++i) {
      textNodes[i] = viewer.newTextNode(null);
      percentageNodes[i] = viewer.newPercentageBarNode();
      percentageNodes[i].setDisplayFormatHint(PercentageBarNode.DisplayFormatHint.NARROW);
      valueRoots[i] = viewer.newOrderedMultiChildNode(
        new int[]{0, 1, 2},
        new RendererNode[] {
          theme.decorate(NUMBER_TAG, viewer, textNodes[i]),
          viewer.newSpaceNode(5),
          theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNodes[i])
        }
      );
      
      // The earlier groups are added before the new one, keeping the loads in their array order.
      ArrayList<RendererNode> root = new ArrayList<>();
      for (int j = 0; j < i; ++j) {
        root.add(valueRoots[j]);
        root.add(viewer.newSpaceNode(10));
      }
      root.add(valueRoots[i]);
      roots[i] = viewer.newAlignNode(
        1,
        viewer.newMultiChildNode(
          root.toArray(new RendererNode[root.size()])
        )
      );
    }
    // Returned for null or empty load data so that the cell renders blank.
    emptyRoot = viewer.newTextNode(null);
    emptyRoot.setText("");
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext,
    ColumnContext columnContext) {
    LoadAverage loadAverageEntry = (LoadAverage)entry;
    double[] loadData = loadAverageEntry.getLoadData();
    return getRenderer(loadData);
  }

  /**
   * Returns the {@link RendererNode} for the load averages in order to render them. If the array
   * contains more than {@link #MAX_LOADS_TO_DISPLAY} values there will be only the first
   * {@link #MAX_LOADS_TO_DISPLAY} values displayed (no "..."!).
   * @param loadData The load average data.
   * @return The corresponding renderer node.
   */
  private RendererNode getRenderer(double[] loadData) {
    // Null counts as empty; longer arrays are clamped, e.g. a length of 5 gives 3.
    int size = loadData == null ? 0 : Math.min(loadData.length, MAX_LOADS_TO_DISPLAY);
    if (size == 0) {
      return emptyRoot;
    }

    for (int i = 0; i < size ; ++i) {
      double val = loadData[i];
      textNodes[i].setText(numberFormat.format(val));
      // Each bar splits the load into three segments of at most 1.0 each: 2.5 gives (1.0, 1.0,
      // 0.5), 0.4 gives (0.4, 0, 0), and 3.0 or more fills all three.
      double percentage1 = Math.min(val, 1.0);
      double percentage2 = Math.max(0.0, Math.min(val - 1.0, 1.0));
      double percentage3 = Math.max(0.0, Math.min(val - 2.0, 1.0));
      percentageNodes[i].setPercentage(percentage1, percentage2, percentage3);
    }

    // Only the first size value groups were updated, and this root contains exactly those.
    return roots[size - 1];
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext contextInfo,
    ColumnContext columnContext) {
    // 22.2 formats as "22.20" in the English locale and saturates all three bar segments, so it
    // serves as the widest sample.
    double[] data = new double[MAX_LOADS_TO_DISPLAY];
    for (int i = 0; i < MAX_LOADS_TO_DISPLAY; ++i) {
      data[i] = 22.2d;
    }
    return getRenderer(data);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext,
    ColumnContext columnContext) {
    // A null entry gives an empty tooltip.
    if (entry == null) {
      return "";
    }

    // Unlike the cell, the tooltip lists every value, unformatted, e.g. "[0.5, 1.25, 3.0, 4.0]";
    // Arrays.toString returns "null" for a null array.
    double[] loadData = ((LoadAverage)entry).getLoadData();
    return Arrays.toString(loadData);
  }

}
