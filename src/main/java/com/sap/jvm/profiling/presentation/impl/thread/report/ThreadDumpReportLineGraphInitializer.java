/*
 * Configures the line chart shown with top-consumer and resource-leak report entries. The
 * constructor inspects the hint once and stores a title plus either its consumer type or its
 * resource-leak type. init later uses whichever type is set to choose the y-axis scale and labels,
 * falling back to a byte axis when neither is set. init also sets the x axis to a millisecond
 * duration, pads both axis ranges and installs a tooltip built from the strings attached to
 * selected points. It refreshes the chart last.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.DurationAxisModel;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintResourceLeak;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphSimpleChart;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.utils.GraphTools;
import com.sap.jvm.profiling.viewer.renderer.ChartNodeInitializer;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

import java.util.List;

/**
 * Implementation of a {@code ChartNode} initializer for charts shown in summary reports of type
 * {@link ThreadDumpReportTopConsumer} and {@link ThreadDumpReportResourceLeak}.
 */
public class ThreadDumpReportLineGraphInitializer implements ChartNodeInitializer<LineGraphSimpleChart, LineChartNode> {

	/**
	 * Stays null unless the hint was a top-consumer or resource-leak hint; getChartTitle then
	 * substitutes a generic title.
	 */
	private String title;
	/**
	 * At most one of this field and resourceLeakType is set by the constructor; both stay null for
	 * other hint types.
	 */
	private TopConsumerType consumerTopType;
	private ResourceLeakType resourceLeakType;
	
	/**
	 * Creates a new initializer for the given hint.
	 * @param hint the associated top consumer or resource leak hint
	 */
	public ThreadDumpReportLineGraphInitializer(ThreadDumpHint hint) {
		// Any other hint type leaves all three fields null.
		if(hint instanceof ThreadDumpHintTopConsumer) {
			ThreadDumpHintTopConsumer topType = (ThreadDumpHintTopConsumer)hint;
			this.consumerTopType = topType.getConsumerType();
			ThreadDumpReportTopConsumer.ConsumerTypeInfo info = ThreadDumpReportTopConsumer.ConsumerTypeInfo.getInfo(consumerTopType);
			title = info.getValueTypeText();
		}
		else if(hint instanceof ThreadDumpHintResourceLeak) {
			ThreadDumpHintResourceLeak resourceHint = (ThreadDumpHintResourceLeak)hint;
			this.resourceLeakType = resourceHint.resourceType();
			ThreadDumpReportResourceLeak.ResourceLeakTypeInfo info = ThreadDumpReportResourceLeak.ResourceLeakTypeInfo.getInfo(resourceLeakType);
			title = info.getValueTypeText();
		}
	}
	
	@Override
	public String getChartTitle() {
		return title == null ? I18n.___2("Thread Dump Report Graph") : title;
	}
	
	@Override
	public void init(LineGraphSimpleChart chart, LineChartNode node) {
		chart.setXRasterAdapter(GraphTools.RASTER_MILLIS_DURATION);
		chart.setXAxisCaptionProvider(GraphTools.AXIS_CAPTION_MILLIS_DURATION);
		chart.setRasterColor(Color.GRAY_90);
		
		// The first dataset alone fixes the x range, so at least one dataset is expected.
		LineGraphDataSet dset = node.getData().get(0);
		
		// Adds 5% padding to the right only. For example, data from 0 to 1000 ms gives an axis
		// from 0 to 1050.
		double space = (dset.getMaxX() - dset.getMinX()) * 0.05;
		chart.adjustXAxis(dset.getMinX(), 
						 (dset.getMaxX() + space), false);
		
		//	min and max values over all datasets
		double minY = 0.0d;
		// minY starts at 0, so the y axis always includes zero. maxY starts at the smallest
		// positive double, so the maximum comes from the datasets whenever any value is positive.
		double maxY = Double.MIN_VALUE;
		
		for (LineGraphDataSet set: node.getData()) {
			minY = Math.min(set.getMinY(), minY);
			maxY = Math.max(set.getMaxY(), maxY);
		}
		
		// leaves some empty space above the highest value
		space = (maxY - minY) * 0.3;
		chart.adjustYAxis(minY, (maxY + space), false);
		
		// The consumer type is checked before the resource type; with neither set, values are
		// labelled as byte counts.
		if(consumerTopType != null) {
			configureConsumerAxis(consumerTopType, chart, node);
		}
		else if(resourceLeakType != null) {
			configureResourceLeakAxis(resourceLeakType, chart, node);
		}
		else {
			chart.setYRasterAdapter(GraphTools.RASTER_Y_NR_OF_BYTES);
			chart.setYAxisCaptionProvider(GraphTools.AXIS_CAPTION_NR_OF_BYTES);
		}
		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
			
			@Override
			public String provideSelectedValueToolTip(LineGraphDataSet graph,
					List<Value2D> values) {
				StringBuilder toolTip = new StringBuilder();
				// Joins the String payloads of the selected points, separated by a blank line; a
				// point whose payload is null or not a String adds no text.
				for (int i=0; i < values.size(); i++) {
					Value2D v = values.get(i);
					Object data = graph.getData(v);
					if (data != null && data instanceof String) {
						String s = (String) data;
						toolTip.append(s);	
						if (i < values.size()-1) {
							toolTip.append("\n \n");
						}
					}
				}
				return toolTip.toString();
			}
			@Override
			public String provideHorizontalSelectionText(double min, double max) {
				// Returning null supplies no text for a horizontal range selection.
				return null;
			}
		});
		// Called after all settings are in place so the chart picks them up.
		chart.refresh();
	}
	
	/**
	 * Configures caption provider for the y axis
	 * @param type the associated top consumer type
	 * @param chart
	 * @param node 
	 */
	public void configureConsumerAxis(TopConsumerType type, LineGraphSimpleChart chart, LineChartNode node) {
		// The five byte-valued consumer types share the byte axis, and CPU time gets a duration
		// axis. Any other type keeps the y raster and caption already on the chart.
		switch (type) {
		case ALLOCATED:
		case FILE_READ:
		case FILE_WRITE:
		case SOCKET_READ:
		case SOCKET_WRITE:
			configureBytesAxis(chart, node);
			break;
		case CPU_TIME:
			chart.setYRasterAdapter(GraphTools.RASTER_DURATION);
			chart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {
				
				DurationAxisModel model = new DurationAxisModel();
				
				@Override
				public String provideScaleUnitCaption(double absoluteValue,
						double unit, double minimum, double maximum) {
					// Values are truncated to long before DurationAxisModel formats the tick
					// label.
					return this.model.getTickLabel((long)absoluteValue, (long)unit, (long)minimum, (long)maximum);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Configures caption provider for the y axis
	 * @param type the associated resource leak type
	 * @param chart
	 * @param node 
	 */
	public void configureResourceLeakAxis(
			ResourceLeakType type, LineGraphSimpleChart chart, LineChartNode node) {
		// The leak type is not consulted, so every leak type is shown as a plain count.
		configureNumberAxis(chart,node);
	}

	/**
	 * General factored out axis configuration for byte values
	 * @param chart
	 * @param node
	 */
	private void configureBytesAxis(LineGraphSimpleChart chart,
			LineChartNode node) {
		chart.setYRasterAdapter(new RasterCalculationAdapter() {
			
			//	picks the smallest step, scaled by a power of 1024, 
			//	that exceeds the calculated value

			private long[] steps = new long[] { 1L, 2L, 5L, 10L, 20L, 50L, 100L, 200L, 512L };

			@Override
			public double adaptRasterSize(double calculatedValue,
					double realMinimum, double realMaximum) {

				// For example, a calculated step of 300 returns 512. A step of 600 exceeds every
				// entry at factor 1 and returns 1024, and 3000 returns 5120.
				long factor = 1;

				while (true) {

					for (int i = 0; i < steps.length; i++) {

						long rasterSize = steps[i] * factor;

						if (calculatedValue < rasterSize) {

							return rasterSize;

						}

					}

					// Each pass scales the whole step table by 1024, so larger steps land on
					// binary units.
					factor *= 1024;

				}

			}
			
			@Override
			public double getRasterOrigin(double rasterValue, double minimum) {
				// Ticks are anchored at zero, whatever the visible minimum is.
				return 0;
			}
			
		});
		chart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {
			
			@Override
			public String provideScaleUnitCaption(double absoluteValue,
					double unit, double minimum, double maximum) {
				// Tick values are truncated to long and formatted as byte sizes.
				return DataFormatter.getNrOfBytesText((long) absoluteValue);
			}
		});
	}
	
	/**
	 * General axis configuration for plain numbers
	 * @param chart
	 * @param node
	 */
	private void configureNumberAxis(LineGraphSimpleChart chart,
			LineChartNode node) {
		chart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {
			@Override
			public String provideScaleUnitCaption(double absoluteValue,
					double unit, double minimum, double maximum) {
				// Tick values are truncated to long and formatted as plain numbers.
				return DataFormatter.getNumberText((long) absoluteValue);
			}
		});
	}
}
