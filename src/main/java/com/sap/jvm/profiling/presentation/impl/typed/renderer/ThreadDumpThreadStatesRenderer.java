/*
 * Draws a thread-dump entry as one stacked bar with five colored segments (running, sleeping, I/O,
 * blocked, waiting) and gives a tooltip listing the same five counts. The constructor reads the
 * five colors from the theme once and creates one bar node and one text node. Later calls reuse
 * these nodes. getRenderer builds a new data set for each entry but stores it in the shared bar
 * node, so the returned node always shows the most recently rendered entry. getMaximumVersion
 * returns the shared text node holding a fixed long string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpThreadStates;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The renderer implementation for thread dump thread states, given as bars with 5 different colors for the different states.
 */
public class ThreadDumpThreadStatesRenderer extends EntryRendererBase {
  
  /**
   * Created once in the constructor and reused by every getMaximumVersion call.
   */
  private final TextNode text;

  /**
   * Shared across calls; each getRenderer call replaces its data.
   */
  private BarChartNode barNode;

  private static final String COLORS_TAG = "threaddump.thread.states";

  private Color clRunning;
  private Color clSleeping;
  private Color clIO;
  private Color clBlocked;
  private Color clWaiting;

  /**
   * The ThreadDumpThreadStatesRenderer requires a color tag for the rendering with 5 colors.
   */
  public ThreadDumpThreadStatesRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);

    // The theme must return at least five ints for this tag, or an ArrayIndexOutOfBoundsException
    // is thrown; any extra entries are ignored. Indexes 0 to 4 map to running, sleeping, I/O,
    // blocked and waiting, the same order used for the segments and the tooltip.
    int[] colors = theme.getColors(COLORS_TAG);
    clRunning = new Color(colors[0]);
    clSleeping = new Color(colors[1]);
    clIO = new Color(colors[2]);
    clBlocked = new Color(colors[3]);
    clWaiting = new Color(colors[4]);

    barNode = viewer.newBarChartNode();
    text = viewer.newTextNode(null);
  }

  @Override
  public RendererNode getRenderer(ProviderEntry item, EntryContext context, ColumnContext rendererContext) {
    ThreadDumpThreadStates value = (ThreadDumpThreadStates) item;

    AccSingleBarDataSet data = new AccSingleBarDataSet();

    // Checked only when assertions are enabled.
    assert value.getMaxNumThreads() >= value.getThreadsCount();
    // Taking the larger value keeps every thread within the bar's scale even if the count exceeds
    // the maximum, e.g. max 8 and count 10 gives a scale of 10.
    data.setMaxValue(Math.max(value.getMaxNumThreads(), value.getThreadsCount()));
    // Segments are stacked in the order added, each paired with the color read from the same index
    // in the constructor.
    data.addValue(value.getThreadStateRunning(), clRunning);
    data.addValue(value.getThreadStateSleeping(), clSleeping);
    data.addValue(value.getThreadStateIO(), clIO);
    data.addValue(value.getThreadStateBlocked(), clBlocked);
    data.addValue(value.getThreadStateWaiting(), clWaiting);
    data.setInlinedText("");

    // The shared node now holds this entry's data, so a node returned earlier changes too.
    barNode.setData(data);
    return barNode;
  }

  @Override
  public String getToolTip(ProviderEntry item, EntryContext context, ColumnContext rendererContext) {
    ThreadDumpThreadStates value = (ThreadDumpThreadStates) item;
    // Placeholders {0} to {4} take the five state counts in segment order, one per line.
    return I18n.___3("{0} threads running\n{1} threads sleeping\n{2} threads in I/O\n{3} threads blocked\n{4} threads waiting",
                     value.getThreadStateRunning(), value.getThreadStateSleeping(), value.getThreadStateIO(), value.getThreadStateBlocked(),
                     value.getThreadStateWaiting());
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext rendererContext) {
    text.setText("A very long and synthetic string we see seldom");
    return text;
  }

}
