/*
 * Renders a thread dump's per-state thread counts as one accumulated bar with five colored
 * segments: running, sleeping, I/O, blocked and waiting. The constructor reads the colors from the
 * theme in that order. getRenderer builds a fresh data set per entry and installs it in the single
 * shared bar node. The tooltip lists the five counts, one per line.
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

public class ThreadDumpThreadStatesRenderer extends EntryRendererBase {

   private final TextNode text;
   private BarChartNode barNode;

   private static final String COLORS_TAG = "threaddump.thread.states";
   private Color clRunning;
   private Color clSleeping;
   private Color clIO;
   private Color clBlocked;
   private Color clWaiting;


   public ThreadDumpThreadStatesRenderer(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, theme);
      // The theme must provide at least five colors for this tag, read by position; fewer colors
      // raise ArrayIndexOutOfBoundsException.
      int[] colors = theme.getColors(COLORS_TAG);
      clRunning = new Color(colors[0]);
      clSleeping = new Color(colors[1]);
      clIO = new Color(colors[2]);
      clBlocked = new Color(colors[3]);
      clWaiting = new Color(colors[4]);
      barNode = viewer.newBarChartNode();
      text = viewer.newTextNode(null);
   }

   public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      ThreadDumpThreadStates states = (ThreadDumpThreadStates)entry;
      AccSingleBarDataSet data = new AccSingleBarDataSet();

      assert(states.getMaxNumThreads()>=states.getThreadsCount());
      // The scale is the larger of the maximum and the current thread count, so segments stay
      // within the bar even when assertions are off. For example, a maximum of 40 with 25 threads
      // draws 25 units of segments on a 40-wide scale.
      data.setMaxValue(Math.max(states.getMaxNumThreads(), states.getThreadsCount()));

      // Segments are added in the same order as the theme colors, so each state keeps its color.
      data.addValue(states.getThreadStateRunning(), clRunning);
      data.addValue(states.getThreadStateSleeping(), clSleeping);
      data.addValue(states.getThreadStateIO(), clIO);
      data.addValue(states.getThreadStateBlocked(), clBlocked);
      data.addValue(states.getThreadStateWaiting(), clWaiting);
      // Empty inlined text, so no label is set inside the bar.
      data.setInlinedText("");

      barNode.setData(data);
      return barNode;
   }

   @Override
   public String getToolTip(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      ThreadDumpThreadStates states = (ThreadDumpThreadStates)entry;
      // Placeholders {0} to {4} take the counts in argument order, giving one line per state.
      return I18n.___2("{0} threads running\n{1} threads sleeping\n{2} threads in I/O\n{3} threads blocked\n{4} threads waiting",
         states.getThreadStateRunning(),
         states.getThreadStateSleeping(),
         states.getThreadStateIO(),
         states.getThreadStateBlocked(),
         states.getThreadStateWaiting());
   }

   public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
      ColumnContext columnContext) {
      // A long fixed text node, rather than the bar, serves as the column's sizing sample.
      text.setText("A very long and synthetic string we see seldom");
      return text;
   }

}
