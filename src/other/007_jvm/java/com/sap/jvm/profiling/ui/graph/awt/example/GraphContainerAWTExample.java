/*
 * Builds a demo window that places eight charts of different kinds in one shared chart container.
 * main creates a Swing frame, wraps a GraphContainerControl and hands that control's chart
 * container to configureGraph before the control is added to the frame and shown. configureGraph
 * sets up the container's legend and builds two bar charts, two line charts over large virtual
 * data sets, two pie charts and two single-bar charts. It then adds them to the container in a
 * fixed order and gives them titles by index. Axis ranges for the bar and line charts are not set
 * directly: they are set in a Runnable that is registered as the container's initializer.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.TitleAlignment;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.legend.LegendSelectionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

/**
 * Graph per chart container example for demonstration of different graphs configuration.
 *
 */
public class GraphContainerAWTExample {

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        // EXIT_ON_CLOSE makes closing this window end the whole JVM, because the frame is the
        // example's only window.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        GraphContainerControl container = new GraphContainerControl();       
        // The container is fully populated (legend, charts, titles, initializer) before the
        // control is placed in the frame and the frame is made visible.
        configureGraph(container.getChartContainer());
        
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(container, BorderLayout.CENTER);
        
        frame.setTitle("AWT Graphs Container Control");
        frame.setSize(500, 500);
        frame.setVisible(true);
    }
    
    /**
     * Configures graph charts and its container.
     * 
     * @param container the chart container.
     */
    public static void configureGraph(GraphChartContainer container) {
        // Five columns are configured before any chart is added; the addChart calls at the end
        // pass two extra numbers per chart into this layout.
        container.setColumnsCount(5);
        container.enableLegend(true);
        container.enableLegendItemSelection(true);
        // Three legend items are registered, each with its own listener. Every listener ignores
        // the LegendItem argument and only prints a fixed line to standard output when its item's
        // selection changes.
        container.addLegendItem("T1", Color.RED, new LegendSelectionListener() {
            @Override
            public void selectionChanged(LegendItem item) {
                System.out.println("T1 selected");
            }
        });
        container.addLegendItem("T2", Color.GRAY, new LegendSelectionListener() {
            @Override
            public void selectionChanged(LegendItem item) {
                System.out.println("T2 selected");
            }
        });
        container.addLegendItem("T3", Color.BLUE, new LegendSelectionListener() {
            @Override
            public void selectionChanged(LegendItem item) {
                System.out.println("T3 selected");
            }
        });
        
        // The provider is final because the anonymous tooltip providers of both chart and chart2
        // capture it. It is installed as the axes caption provider only on chart, but chart2's
        // tooltips still call it for their index captions.
        final BarGraphAxisCaptionProvider captionProvider = new BarGraphAxisCaptionProvider() {
            
            @Override
            public String provideBarIndexCaption(int idx) {
                // Indices 0 to 2 get fixed captions, and index 0 contains a newline. Every other
                // index falls back to "idx " plus the number, so bar 29 of chart2 is captioned
                // "idx 29".
                switch(idx){
                case 0: return "Long text with \n wrapping!!";
                case 1: return "Single but very long";
                case 2: return "Short";
                default: return "idx " + idx;
                }
            }

            @Override
            public String provideScaleUnitCaption(double value, double scaleStep, double min, double max) {
                // Scale captions are the plain String.valueOf of the value; for example, 150.0
                // becomes "150.0".
                return String.valueOf(value);
            }
        };
        
        BarGraphChart chart = new BarGraphChart(container, true, true);
        chart.setAxesCaptionProvider(captionProvider);
        chart.setToolTipProvider(new BarGraphToolTipProvider() {
            @Override
            public String provideToolTip(BarGraphDataSet set, int idx) {
                // The tooltip title defaults to the data set name. It is replaced by the colored
                // set's text for the value at idx only when the set reports the COLORED type,
                // which is the only case in which the cast to ColoredBarGraphDataSet is done.
                String name = set.getName();
                if(set.getType() == XYGraphDataSet.GraphType.COLORED){
                    ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet)set;
                    name = cSet.getText(cSet.getValueAt(idx));
                }
                // The tooltip has three lines separated by dashed rules: the title, the index
                // caption and the Y value. For set2 at index 1 these are "set2", "Single but very
                // long" and the Y value stored at index 1, which was added as 70.
                return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx) + "\n---------------\n" + set.getYValueAt(idx);
            }
        }); 
        
        chart.enableContentScrolling(true);
        
        // Three sets of four values are added, so each bar index holds one value from each set;
        // for example, index 0 holds 60, 20 and 10. The largest value, 120, lies inside the 0–150
        // Y range that the initializer sets.
        BarGraphDataSet data = new BarGraphDataSet("set1");
        data.setGraphColor(new Color(251,246,195));
        data.addValue(60);
        data.addValue(80);
        data.addValue(100);
        data.addValue(120);
        chart.addGraph(data);
        
        BarGraphDataSet data2 = new BarGraphDataSet("set2");
        data2.setGraphColor(new Color(172,249,106));
        data2.addValue(20);
        data2.addValue(70);
        data2.addValue(90);
        data2.addValue(110);
        chart.addGraph(data2);
        
        BarGraphDataSet data3 = new BarGraphDataSet("set3");
        data3.setGraphColor(new Color(223,183,112));
        data3.addValue(10);
        data3.addValue(20);
        data3.addValue(30);
        data3.addValue(40);
        chart.addGraph(data3);
        
        BarGraphChart chart2 = new BarGraphChart(container, true, true);
        
        chart2.enableContentScrolling(true);
        chart2.setToolTipProvider(new BarGraphToolTipProvider() {
            @Override
            public String provideToolTip(BarGraphDataSet set, int idx) {
                String name = set.getName();
                if(set.getType() == XYGraphDataSet.GraphType.COLORED){
                    ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet)set;
                    name = cSet.getText(cSet.getValueAt(idx));
                }
                return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx) + "\n---------------\n" + set.getYValueAt(idx);
            }
        }); 
        
        
        BarGraphDataSet data4 = new BarGraphDataSet("set4");
        
        // Each value is Math.random() in [0, 1) scaled by 100 and rounded, so the 30 bars range
        // from 0 to 100 inclusive and stay inside the same 0–150 Y range.
        for(int i = 0 ; i < 30; i++){
            data4.addValue(Math.round(100 * Math.random()));
        }
        
        data4.setGraphColor(new Color(223,183,172));
        
        chart2.addGraph(data4);
        
        // chart3 is final because its selection listener calls zoomSelection on it.
        final LineGraphChart chart3 = new LineGraphChart(container, true, true);
        
        chart3.enableHorizontalMoveSelection(true);
        chart3.enableHorizontalSelection(true);
        chart3.setAdjustOnDoubleClick(true);
        chart3.enableQuickView(true);
        chart3.setHorizontalQuickViewSelection(true);
        
        // Value-bar tooltips are enabled for every graph and for the bar itself. Each tip takes
        // its graph's own color and shows the X and Y values as plain String.valueOf text.
        chart3.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
            
            @Override
            public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
                return true;
            }
            
            @Override
            public boolean isBarValueTooltipAvailable() {
                return true;
            }
            
            @Override
            public Color getTipColor(LineGraphDataSet graph) {
                return graph.getGraphColor();
            }
            
            @Override
            public String getYAxisValueText(LineGraphDataSet graph, double value) {
                return String.valueOf(value);
            }
            
            @Override
            public String getXAxisValueText(double value) {
                return String.valueOf(value);
            }
        });
        
        // Of all the selection callbacks, only selectionClickedOn does anything: it zooms chart3
        // to the current selection. All other callbacks are empty.
        chart3.addLineGraphSelectionListener(new LineGraphSelectionListener() {
            
            @Override
            public void selectionReset() {
                
            }
            
            @Override
            public void selectionClickedOn() {
                chart3.zoomSelection();
            }
            
            @Override
            public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
            }
            
            @Override
            public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
            }
            
            @Override
            public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
            }
            
            @Override
            public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
                
            }
            
            @Override
            public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {
            }
            
            @Override
            public void graphSelected(LineGraphDataSet graph) {
            }
        });
        
        try {
            // createVirtualDataSet is called inside the try block that catches IOException. If any
            // call in the block throws, the stack trace is printed and chart3 gets none of the
            // three graphs, because the addGraph calls come only after all the data has been
            // filled in.
            LineGraphVirtualDataSet set = LineGraphChart.createVirtualDataSet("VG_1", "VG1");
            LineGraphVirtualDataSet set2 = LineGraphChart.createVirtualDataSet("VG_2", "VG2");
            LineGraphVirtualDataSet set3 = LineGraphChart.createVirtualDataSet("VG_3", "VG3");
            
            // One loop fills all three sets with the same x values, 0 through 1999998, and with
            // independent random y values in [0, 10).
            for(int x = 0; x < 1999999; x++){
                set.addValue(x, Math.random() * 10);
                set2.addValue(x, Math.random() * 10);
                set3.addValue(x, Math.random() * 10);
            }
            
            
            chart3.addGraph(set);
            chart3.addGraph(set2);
            chart3.addGraph(set3);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // chart8 repeats chart3's pattern with two virtual sets. Unlike chart3, it also enables
        // value selection, and its graphs are added before its selection features are configured.
        final LineGraphChart chart8 = new LineGraphChart(container, true, true);
        
        try {
            LineGraphVirtualDataSet set8 = LineGraphChart.createVirtualDataSet("VG_8", "VG8");
            LineGraphVirtualDataSet set9 = LineGraphChart.createVirtualDataSet("VG_9", "VG9");
            
            for(int x = 0; x < 1999999; x++){
                set8.addValue(x, Math.random() * 10);
                // For set9 a third argument is passed, which is true only when x is a multiple of
                // 5 (0, 5, 10 and so on). set8 is filled without this argument.
                set9.addValue(x, Math.random() * 10, x % 5 == 0);
            }
            
            chart8.addGraph(set8);
            chart8.addGraph(set9);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        chart8.enableHorizontalMoveSelection(true);
        chart8.enableHorizontalSelection(true);
        chart8.setAdjustOnDoubleClick(true);
        chart8.enableQuickView(true);
        chart8.enableValueSelection(true);
        chart8.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
            
            @Override
            public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
                return true;
            }
            
            @Override
            public boolean isBarValueTooltipAvailable() {
                return true;
            }
            
            @Override
            public Color getTipColor(LineGraphDataSet graph) {
                // Unlike chart3's provider, this one returns null as the tip color for every
                // graph.
                return null;
            }
            
            @Override
            public String getYAxisValueText(LineGraphDataSet graph, double value) {
                return String.valueOf(value);
            }
            
            @Override
            public String getXAxisValueText(double value) {
                return String.valueOf(value);
            }
        });
        
        chart8.addLineGraphSelectionListener(new LineGraphSelectionListener() {
            
            @Override
            public void selectionReset() {
                
            }
            
            @Override
            public void selectionClickedOn() {
                chart8.zoomSelection();
            }
            
            @Override
            public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
            }
            
            @Override
            public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
            }
            
            @Override
            public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
            }
            
            @Override
            public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
                
            }
            
            @Override
            public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {
            }
            
            @Override
            public void graphSelected(LineGraphDataSet graph) {
            }
        });
        
        PieGraphChart chart4 = new PieGraphChart(container);
        
        // Four slices total 280; for example, P2 is 135 of the 280. The data set is switched to
        // 3-D representation and given fixed tooltips before it is added to chart4.
        PieGraphDataSet dataPie = new PieGraphDataSet();
        dataPie.addValue(35, "P1");
        dataPie.addValue(135, "P2");
        dataPie.addValue(65, "P3");
        dataPie.addValue(45, "P4");
        
        
        dataPie.set3DRepresentation();
        dataPie.setFixedToolTips();
        
        chart4.addGraph(dataPie);
        
        
        
        PieGraphChart chart5 = new PieGraphChart(container);
        
        // Five slices total 3425, and P3 and P5 have equal values of 645. Here setFixedToolTips is
        // called after the set has been added to chart5, not before.
        PieGraphDataSet dataPie2 = new PieGraphDataSet();
        dataPie2.addValue(345, "P1");
        dataPie2.addValue(1335, "P2");
        dataPie2.addValue(645, "P3");
        dataPie2.addValue(455, "P4");
        dataPie2.addValue(645, "P5");
        
        chart5.addGraph(dataPie2);
        dataPie2.setFixedToolTips();
        
        // chart10 is set to the horizontal type after its data set is added. Its value of 68 and
        // its markers at 20 and 80 against a maximum of 100 are assigned further down, after
        // chart11 has been built.
        SingleBarValueChart chart10 = new SingleBarValueChart(container);
        SingeBarDataSet data10 = new SingeBarDataSet();
        chart10.addGraph(data10);
        chart10.setType(SingleBarValueChart.Type.HORIZONTAL);        
        data10.setMaxValue(100);
        data10.setValueDescription("Value Description");
        
        SingleBarValueChart chart11 = new SingleBarValueChart(container);
        // The accumulated set receives three values totaling 713 against a maximum of 1000. Only
        // the last value carries its own color, taken from ColorPool, and its own label.
        AccSingleBarDataSet data11 = new AccSingleBarDataSet();
        chart11.addGraph(data11);        
        data11.setMaxValue(1000);
        data11.addValue(385);
        data11.addValue(205);
        data11.addValue(123, ColorPool.getPool().getNext(), "Last Value!!!!");
        
        data10.setValue(68);
        data10.setValueMarker(20, "min");
        data10.setValueMarker(80, "max");
        data11.setValueMarker(200, "min");
        data11.setValueMarker(800, "max");
        // The range marker spans 300 to 700 and takes the next pool color. It sits between the
        // value markers at 200 and 800.
        data11.setRangeMarker(300, 700, "range", ColorPool.getPool().getNext());
        data11.setValueDescription("Value Description");
        
        // Charts are added in this order: chart, chart4, chart3, chart2, chart8, chart5, chart10,
        // chart11. This order is not the order in which they were built. Each call passes two
        // layout numbers along with the chart.
        container.addChart(chart, 5, 2);        
        container.addChart(chart4, 2, 1);
        container.addChart(chart3, 3, 2);
        container.addChart(chart2, 2, 1);
        container.addChart(chart8, 2, 2);
        container.addChart(chart5, 2, 2);
        container.addChart(chart10, 1, 1);
        container.addChart(chart11, 1, 1);
        
        // The titles are set only after all eight addChart calls, and they use indices 0 through
        // 7.
        container.setChartTitle("Graph 1", TitleAlignment.CENTER,0);
        container.setChartTitle("Graph 2", TitleAlignment.CENTER,1);
        container.setChartTitle("Graph 3", TitleAlignment.CENTER,2);
        container.setChartTitle("Graph 4", TitleAlignment.CENTER,3);
        container.setChartTitle("Graph 5", TitleAlignment.CENTER,4);
        container.setChartTitle("Graph 6", TitleAlignment.CENTER,5);
        container.setChartTitle("Graph 7", TitleAlignment.CENTER,6);
        container.setChartTitle("Graph 8", TitleAlignment.CENTER,7);
        
        // The initializer captures chart, chart2, chart3 and chart8. The bar charts get a Y range
        // of 0–150, which covers values up to 120. The line charts get an X range of 0 to 1999999,
        // which covers the x values 0 to 1999998 added above.
        container.setInitializer(new Runnable() {          
            @Override
            public void run() {
                chart.adjustYAxis(0d, 150d);
                chart2.adjustYAxis(0d, 150d);
                
                chart3.adjustXAxis(0d, 1999999d, false);
                chart8.adjustXAxis(0d, 1999999d, false);
            }
        });
        
    }
}
