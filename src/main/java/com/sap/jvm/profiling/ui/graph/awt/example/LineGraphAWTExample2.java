/*
 * Opens a Swing window that shows one line chart inside a graph container control and fills it
 * with a sample data set. main builds the frame and the container, adds the chart to the
 * container, and then hands the chart to configureGraph. configureGraph sets the selection modes
 * and fixed axis ranges, registers a tooltip provider, adds the data and sets the axis caption
 * providers. The frame is made visible only after all of its content is in place.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

public class LineGraphAWTExample2 {

    public static void main(String[] args) {

        final JFrame f = new JFrame();
        
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final GraphContainerControl mControl = new GraphContainerControl(1);

        // The chart is built against the container's chart container and then also added to it;
        // the two boolean flags are passed as given.
        final LineGraphChart c2 = new LineGraphChart(mControl.getChartContainer(), true, true);
        mControl.getChartContainer().addChart(c2);
        
        // The legend is switched off for this container, which holds only the one chart.
        mControl.getChartContainer().enableLegend(false);

        configureGraph(c2);

        f.getContentPane().setLayout(new BorderLayout(0,0));
        f.getContentPane().add(mControl, BorderLayout.CENTER);
        // BorderLayout gives the button the NORTH strip and leaves the remaining space to the
        // chart control at CENTER.
        JButton but = new JButton("click!!!");
        f.getContentPane().add(but, BorderLayout.NORTH);
        but.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        	}
        });

        f.setTitle("AWT Line Graph Control");
        f.setSize(700, 800);
        // Shown last, after size, title and all components are set.
        f.setVisible(true);

    }

    public static void configureGraph(final LineGraphChart c2) {

        // Value selection is the only selection mode turned on; rectangle selection, horizontal
        // selection and mouse move are switched off.
        c2.enableValueSelection(true);
        c2.enableRectangleSelection(false);
        c2.enableHorizontalSelection(false);
        c2.enableMouseMove(false);

        c2.setAdjustOnDoubleClick(true);
        c2.enableQuickView(false);
        // The axes are fixed to 0..1000 on X and 0..150 on Y. The data below runs from (0,0) to
        // (118,118), so it stays under the Y maximum and fills only about the first 12% of the X
        // range.
        c2.adjustXAxis(0, 1000, false);
        c2.adjustYAxis(0, 150, false);

        c2.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {

            public String provideHorizontalSelectionText(double minPointInSelection,
                                                         double maxPointInSelection) {
                // Both ends of the selection are rounded to whole numbers, so 12.4 and 87.6 give
                // "12/88".
                return new StringBuilder().append(Math.round(minPointInSelection)).append('/')
                        .append(Math.round(maxPointInSelection)).toString();
            }

            public String provideSelectedValueToolTip(LineGraphDataSet graph,
                                                      List<Value2D> selectedValues) {
                // Only the count and the first value are shown; for 3 values the text is "Tool got
                // 3 values (" followed by the first value's toString and "...)".
                return new StringBuilder().append("Tool got ").append(selectedValues.size())
                        .append(" values (").append(selectedValues.get(0).toString()).append("...)")
                        .toString();
            }

        });

        LineGraphDataSet ls1 = LineGraphChart.createDataSet("First");

        // Only even i is added, which gives 60 points: (0,0), (2,2), ..., (118,118).
        for (int i = 0; i < 120; i++) {
            if (i % 2 == 0) {
                ls1.addValue(i, i, true);
            }
        }

        ls1.setGraphColor(Color.BLUE);
        ls1.setValueColor(Color.RED);

        c2.addGraph(ls1);

        // Both axes get a default caption provider once the graph has been added.
        c2.setXAxisCaptionProvider(new AxisCaptionProviderBase());
        c2.setYAxisCaptionProvider(new AxisCaptionProviderBase());

    }


}
