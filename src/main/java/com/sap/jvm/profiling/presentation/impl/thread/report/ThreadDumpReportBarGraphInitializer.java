package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintResourceLeak;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChartNodeInitializer;

/**
 * an initializer for the bar graph shown in the thread dump report to support thread dump specific axis notations and other
 * configuration tasks
 * 
 */
public class ThreadDumpReportBarGraphInitializer implements ChartNodeInitializer<BarGraphChart, BarsChartNode> {

  /**
   * the thread summary for the thread dump analysis
   */
  private ThreadDumpsSummary summary;

  /**
   * the top consumer type if any
   */
  private TopConsumerType    consumerTopType;

  /**
   * the resource leak resource type if any
   */
  private ResourceLeakType   resourceLeakType;

  /**
   * create a new thread dump report bargraph intializer
   * 
   * @param hint
   *          the relevant thread dump hint
   * @param summary
   *          the relevant thread dump summary
   */
  public ThreadDumpReportBarGraphInitializer(ThreadDumpHint hint, ThreadDumpsSummary summary) {
    // At most one of consumerTopType and resourceLeakType is set, chosen by the hint's class. Any
    // other hint leaves both null, so init falls back to the plain number axis.
    this.summary = summary;
    if (hint instanceof ThreadDumpHintTopConsumer) {
      ThreadDumpHintTopConsumer topType = (ThreadDumpHintTopConsumer)hint;
      consumerTopType = topType.getConsumerType();
    } else if (hint instanceof ThreadDumpHintResourceLeak) {
      ThreadDumpHintResourceLeak resourceHint = (ThreadDumpHintResourceLeak)hint;
      resourceLeakType = resourceHint.resourceType();
    }
  }

  @Override
  public String getChartTitle() {
    return null;
  }

  // The graph labels are the number of the threaddump items
  // we start with 0 here to address the first thread dump item as 0
  private String getThreadDumpName(int idx) {
    // Bars are labelled with their zero-based index, so the first thread dump item shows as "0".
    return String.valueOf(idx);
  }

  @Override
  public void init(BarGraphChart chart, BarsChartNode node) {
    chart.setRasterColor(Color.GRAY_90);
    chart.enableVerticalBarTitels(true);
    // adjust the x axis to show the whole node size
    chart.adjustXAxis(0, node.getData().getSize());

    // adjust the y axis showing a space of 10% below a negative minimum and above the maximum
    double space = (node.getData().getMaxY() - node.getData().getMinY()) * 0.1;
    // The axis starts at 0 unless the data has negatives. Example: min 0, max 100 gives space 10
    // and an axis of 0..110. Min -20, max 80 gives space 10 and an axis of -30..90.
    double minY = (node.getData().getMinY() < 0) ? (node.getData().getMinY() - space) : 0;
    chart.adjustYAxis(minY, node.getData().getMaxY() + space);

    // configure specific behaviour for the axis
    if (consumerTopType != null) {
      // The top-consumer check comes first; the constructor never sets both types.
      configureConsumerAxis(consumerTopType, chart, node);
    } else if (resourceLeakType != null) {
      configureResourceLeakAxis(resourceLeakType, chart, node);
    } else {
      configureNumberAxis(chart, node);
    }
  }

  /**
   * configure the consumer axis dependent on the given consumer type
   * 
   * @param type
   *          the consumer type whose values the bar graph shows
   * @param chart
   *          the relevant bar graph chart
   * @param node
   *          the corresponding bar graph node
   */
  public void configureConsumerAxis(TopConsumerType type, BarGraphChart chart, BarsChartNode node) {
    // The byte-valued consumer types share the 1024-based raster. Types reaching default get no
    // raster adaptor or caption provider from here.
    switch (type) {
      case FILE_WRITE:
      case FILE_READ:
      case SOCKET_READ:
      case SOCKET_WRITE:
      case ALLOCATED:
        configureBytesAxis(chart, node);
        break;
      case CPU_TIME:
        // the axis show the CPU time infos
        chart.setAxesCaptionProvider(new BarGraphAxisCaptionProvider() {

          public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
            // The value is treated as nanoseconds and truncated to long before formatting.
            return DataFormatter.getNanosDurationText((long)value);
          }

          public String provideAxisTitle(double min, double max) {
            return null;
          }

          public String provideBarIndexCaption(int idx) {
            return getThreadDumpName(idx);
          }
        });
        break;
      default:
        // default handling or no handling currently :-)
    }
  }

  /**
   * configure the resource leak axis dependent on the given resource type
   * 
   * @param type
   *          the resource type whose values the bar graph shows
   * @param chart
   *          the relevant bar graph chart
   * @param node
   *          the corresponding bar graph node
   */
  public void configureResourceLeakAxis(ResourceLeakType type, BarGraphChart chart, BarsChartNode node) {
    // no specific mapping so far
    configureNumberAxis(chart, node);
  }

  /**
   * configure the bar graph axis for byte values (raster steps raised by a factor of 1024 each round)
   * 
   * @param chart
   *          the bar graph chart
   * @param node
   *          the relevant node
   */
  private void configureBytesAxis(BarGraphChart chart, BarsChartNode node) {
    // a special adaptor using a row of 1,2,5,10,20,50,100,200,512 that is raised by an offset *1024 each round
    chart.setRasterAdaptor(new RasterCalculationAdapter() {

      // a raster size array to be used repeatedly with an offset*1024
      private long[] steps = { 1, 2, 5, 10, 20, 50, 100, 200, 512 };

      // Returns the first value of steps[i] * offset that is strictly greater than
      // calculatedValue. The offset runs 1, 1024, 1048576, and so on. Examples: 300 gives 512, 512
      // gives 1024 (1*1024), and 3000 gives 5120 (5*1024).
      public double adaptRasterSize(double calculatedValue, double min, double max) {
        long offset = 1;
        while (true) {
          // for each offset step (1,1024,1048576,..) run though the step array
          for (int i = 0; i < steps.length; i++) {
            // calculate the current size factor for the given offset
            long result = steps[i] * offset;
            // if the calculated value is less than the factor
            // the factor is the one we are searching for
            if (calculatedValue < result) {
              return result;
            }
          }
          offset = offset * 1024;
        }
      }

      @Override
      public double getRasterOrigin(double rasterSize, double minDataValue) {
        // The raster starts at the data minimum, not at a multiple of the raster size.
        return minDataValue;
      }
    });

    chart.setAxesCaptionProvider(new BarGraphAxisCaptionProvider() {

      public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
        // Byte values are truncated to long before formatting.
        return DataFormatter.getNrOfBytesText((long)value);
      }

      public String provideAxisTitle(double min, double max) {
        return null;
      }

      public String provideBarIndexCaption(int idx) {
        return getThreadDumpName(idx);
      }
    });
  }

  /**
   * configure the number axis if there is no specific handling
   * 
   * @param chart
   *          the relevant bar graph chart
   * @param node
   *          the corresponding bar graph node
   */
  private void configureNumberAxis(BarGraphChart chart, BarsChartNode node) {
    // configure a simple number axis
    chart.setAxesCaptionProvider(new BarGraphAxisCaptionProvider() {

      public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
        return DataFormatter.getNumberText((long)value);
      }

      public String provideAxisTitle(double min, double max) {
        return null;
      }

      public String provideBarIndexCaption(int idx) {
        return getThreadDumpName(idx);
      }
    });
  }
}
