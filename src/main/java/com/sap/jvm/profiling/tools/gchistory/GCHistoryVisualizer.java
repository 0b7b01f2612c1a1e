/*
 * Opens a Swing window with one line graph per file given on the command line, plotting one
 * numeric value per GcStatistic packet against its GC number. main builds the frame, the generated
 * menu and the chart. setData then rebuilds every graph by reading each file again through the
 * static extractor; it runs from the chart initializer and from every menu choice. Menu listeners
 * replace that extractor, which holds a running min and max, and setData reads those only after
 * all files have gone through extract, to scale the Y axis.
 */
package com.sap.jvm.profiling.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Shows graphs for the given GC history files. 
 */
public class GCHistoryVisualizer {

  /**
   * Each file takes two consecutive entries, one for its line and one for its value markers. The
   * modulo in setData wraps the index, so any number of files fits.
   */
  private static Color[] colors = new Color[] {
    Color.LIGHT_GRAY,
    Color.GRAY,
    Color.DARK_GRAY,
    Color.BLACK,
    Color.RED,
    Color.LIGHT_RED,
    Color.PINK,
    Color.ORANGE,
    Color.YELLOW,
    Color.GREEN,
    Color.MAGENTA,
    Color.CYAN,
    Color.BLUE
  };
  /**
   * Never reset, so each rebuild keeps advancing: with two files the first rebuild uses entries 0
   * to 3 and the next starts at entry 4.
   */
  private static int colorIndex = 0;
  /**
   * Its min and max persist for the instance's lifetime, so they span every file read since it was
   * created; a menu choice replaces it and so starts them afresh.
   */
  private static Extractor extractor = new ReflectionExtractor("getBytesInNonPermAfterGc");
  private static LineGraphChart chart = null;
  /**
   * Command-line arguments, each used as a file path; every rebuild rereads all of them.
   */
  private static String[] files = null;

  public static void main(String[] args) {
    files = args;

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    frame.setJMenuBar(createMenu());

    GraphContainerControl container = new GraphContainerControl(1);
    chart = new LineGraphChart(container.getChartContainer(), true, true);
    container.getChartContainer().addChart(chart);
    container.getChartContainer().setChartTitle("GC History");
    configureGraph();

    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(container, BorderLayout.CENTER);
    frame.setTitle("GC History Visualizer");
    frame.setSize(500, 500);
    frame.setVisible(true);

  }

  /**
   * Clears and redraws all graphs with the current extractor. The Y range is taken from the
   * extractor only after the loop, because extract updates min and max as it adds points.
   */
  private static void setData() {
    chart.removeAllGraphs();
    // Starting at 1 keeps the X axis span nonzero when no file yields a point.
    int values = 1;
    for (String filename : files) {
      LineGraphDataSet dataSet = retrieveData(filename);
      dataSet.setGraphColor(colors[colorIndex++ % colors.length]);
      dataSet.setValueColor(colors[colorIndex++ % colors.length]);
      // The X extent is the largest point count among the files, not the largest GC number; files
      // with 40 and 55 points give an axis from 0 to 55.
      values = Math.max(values, (int) dataSet.getSize());
      chart.addGraph(dataSet);
    }
    chart.adjustXAxis(0, values, false);
    chart.adjustYAxis(extractor.getMin(), extractor.getMax(), false);
    chart.refresh();
  }

  /**
   * The item label drops the leading get, while the action command keeps the full getter name for
   * the listener to pass to the extractor's reflective lookup.
   */
  private static JMenuBar createMenu() {
    JMenuBar bar = new JMenuBar();
    JMenu memory = new JMenu("Memory");
    bar.add(memory);
    JMenu time = new JMenu("Time");
    bar.add(time);
    JMenu refs = new JMenu("Soft References");
    bar.add(refs);
    JMenu classes = new JMenu("Classes");
    bar.add(classes);
    JMenu pageFaults = new JMenu("Page Fault");
    bar.add(pageFaults);
    JMenu misc = new JMenu("Misc");
    bar.add(misc);

    ActionListener listener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        extractor = new ReflectionExtractor(e.getActionCommand());
        setData();
      }

    };

    ActionListener eventsListener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        extractor = new ReflectionEventExtractor(e.getActionCommand());
        setData();
      }

    };

    // getMethods includes inherited public methods; only get-prefixed ones returning primitive int
    // or long become items.
    for (Method m : GcStatisticBase.class.getMethods()) {
      if (m.getName().startsWith("get") && (m.getReturnType() == long.class || m.getReturnType() == int.class)) {
        JMenuItem menuItem = new JMenuItem(m.getName().substring(3));
        menuItem.setActionCommand(m.getName());
        menuItem.addActionListener(listener);
        // The first matching substring wins, so a name holding both Bytes and Duration lands under
        // Memory; names matching none go to Misc.
        if (m.getName().contains("Bytes") || m.getName().contains("Size") || m.getName().contains("Allocation")) {
          memory.add(menuItem);
        } else if (m.getName().contains("CpuTime") || m.getName().contains("Duration")) {
          time.add(menuItem);
        } else if (m.getName().contains("Refs")) {
          refs.add(menuItem);
        } else if (m.getName().contains("Classes")) {
          classes.add(menuItem);
        } else if (m.getName().contains("PageFault")) {
          pageFaults.add(menuItem);
        } else {
          misc.add(menuItem);
        }
      }
    }
    
    // This item uses eventsListener, so its getter is looked up on each GC's event objects rather
    // than on the statistic.
    JMenu events = new JMenu("Events");
    bar.add(events);
    JMenuItem menuItem = new JMenuItem("LargestContiguousBlockInOld");
    menuItem.setActionCommand("getLargestContiguousBlockInOld");
    menuItem.addActionListener(eventsListener);
    events.add(menuItem);

    return bar;
  }

  /**
   * Reads one file's packets in order and passes each GcStatistic to the current extractor, which
   * appends points to the returned data set; other packet types are ignored.
   */
  private static LineGraphDataSet retrieveData(String filename) {
    LineGraphDataSet data = LineGraphChart.createDataSet(filename);
    try {
      GenericPacketReader reader = new GenericPacketReader(filename);
      try {
        ProfilingPacket packet;
        while ((packet = reader.nextPacket()) != null) {
          if (packet instanceof GcStatistic) {
            extractor.extract((GcStatistic) packet, data);
          }
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      // The data set keeps whatever points were added before the failure, possibly none, and is
      // still drawn.
      System.err.println("Error while processing file '" + filename + "', data may be incomplete.");
    }
    return data;
  }

  private static void configureGraph() {
    chart.enableValueSelection(true);
    chart.enableRectangleSelection(true);
    chart.enableHorizontalSelection(true);
    chart.enableMouseMove(true);
    chart.setAdjustOnDoubleClick(true);
    chart.enableQuickView(true);
    chart.enableHorizontalMouseMove(true);
    chart.setHorizontalQuickViewSelection(true);
    chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {

      public String getXAxisValueText(double value) {
        return "X-" + value;
      }

      public String getYAxisValueText(LineGraphDataSet graph, double value) {
        return graph.getName();
      }

      public boolean isBarValueTooltipAvailable() {
        return true;
      }

      public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
        return true;
      }

    });
    chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {

      public String provideHorizontalSelectionText(double min, double max) {
        // A selection from 3.4 to 9.6 shows as 3/10.
        return "" + Math.round(min) + '/' + Math.round(max);
      }

      public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
        // The text is the same whatever graph and values are selected.
        return "A    " + "\n" + "B    " + "\n" + "C    y";
      }

    });
    chart.setXAxisCaptionProvider(new AxisCaptionProviderBase());
    chart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {

      @Override
      public String provideScaleUnitCaption(double value, double range, double min, double max) {
        // Scale labels are rounded to whole numbers, so 1536.7 shows as 1537.
        return String.valueOf(Math.round(value));
      }

    });
    chart.setInitializer(new Runnable() {

      public void run() {
        setData();
      }

    });
  }

  /**
   * Turns one GcStatistic into zero or more points. getMin and getMax cover every value this
   * instance has extracted so far.
   */
  private interface Extractor {

    void extract(GcStatistic gc, LineGraphDataSet data);

    double getMin();

    double getMax();
  }

  private static class ReflectionExtractor implements Extractor {

    private final Method getter;
    private double min = Double.MAX_VALUE;
    private double max = Double.MIN_VALUE;

    /**
     * A missing getter surfaces as an unchecked exception from the menu listener, before setData
     * runs, so the existing graphs stay.
     */
    public ReflectionExtractor(String method) {
      try {
        getter = GcStatisticBase.class.getMethod(method);
      } catch (SecurityException e) {
        throw new RuntimeException(e);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
    }

    public void extract(GcStatistic gc, LineGraphDataSet data) {
      try {
        Object result = getter.invoke(gc);
        // Non-Number results add no point and leave min and max unchanged.
        if (result instanceof Number) {
          Number number = (Number) result;
          min = Math.min(min, number.doubleValue());
          max = Math.max(max, number.doubleValue());
          data.addValue(gc.getGcNr(), number.doubleValue(), true);
        }
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    public double getMin() {
      return min;
    }

    public double getMax() {
      return max;
    }

  }

  /**
   * The getter is resolved per event class, since the events of one GC may be of different
   * classes.
   */
  private static class ReflectionEventExtractor implements Extractor {

    private final String getter;
    private double min = Double.MAX_VALUE;
    private double max = Double.MIN_VALUE;
    /**
     * Static and keyed only by event class. A null entry records a class without the getter, so
     * the lookup isn't repeated.
     */
    private static Map<Class<?>, Method> methods = new HashMap<Class<?>, Method>();

    public ReflectionEventExtractor(String method) {
      getter = method;
    }

    public void extract(GcStatistic gc, LineGraphDataSet data) {
      GcEventBase[] events = gc.getEvents();
      for (int i = 0; i < events.length; i++) {
        Method m = null;
        if (methods.containsKey(events[i].getClass())) {
          m = methods.get(events[i].getClass());
        } else {
          try {
            m = events[i].getClass().getMethod(getter);
          } catch (SecurityException e) {
            // m = null
          } catch (NoSuchMethodException e) {
            // m = null
          }
          methods.put(events[i].getClass(), m);
        }
        if (m != null) {
          try {
            Object result = m.invoke(events[i]);
            if (result instanceof Number) {
              Number number = (Number) result;
              min = Math.min(min, number.doubleValue());
              max = Math.max(max, number.doubleValue());
              // Events of one GC sit just right of its GC number: for GC 7, the first three events
              // land at 7.0, 7.1 and 7.2.
              data.addValue(gc.getGcNr() + 0.1 * i, number.doubleValue(), true);
            }
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          }
        }
      }
    }

    public double getMin() {
      return min;
    }

    public double getMax() {
      return max;
    }

  }
  
}
