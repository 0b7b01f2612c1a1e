/*
 * Shows two pie charts side by side with one shared legend, inside a GraphContainerControl built
 * with the argument 2. configureGraph first creates both charts and adds them to the container. It
 * then registers both charts with a PieGraphLegendContributor and fills their data sets.
 * updateLegend is called only after both data sets have been added. chart2 also gets a custom
 * tooltip and a selection listener that prints the chart's current selection each time it changes.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.PieGraphLegendContributor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Pie Graph Example.
 */
public class PieGraphAWTExample {
    

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        GraphContainerControl conatiner = new GraphContainerControl(2);       
        conatiner.getChartContainer().enableLegend(true);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(conatiner, BorderLayout.CENTER);
        configureGraph(conatiner.getChartContainer());
        frame.setTitle("AWT Pie Graph Control");
        frame.setSize(700, 600);
        frame.setVisible(true);
    }
    
    /**
     * Configures graph charts.
     * 
     * @param container the chart container.
     */
    public static void configureGraph(GraphChartContainer container) {       
        final PieGraphChart chart = new PieGraphChart(container);
        
        container.addChart(chart);
        
        final PieGraphChart chart2 = new PieGraphChart(container);
        
        container.addChart(chart2);
        
        // One contributor is registered with both charts, so both feed the same container legend.
        PieGraphLegendContributor legendCreator = new PieGraphLegendContributor(container);
        
        legendCreator.registerChartLegendContributor(chart);
        legendCreator.registerChartLegendContributor(chart2);
        
        // data1 is given fixed tooltips and 3-D representation before any values are added. Its
        // four slices total 120; for example, A3 is 50 of the 120.
        PieGraphDataSet data1 = new PieGraphDataSet("2-D Pie 1.");
        data1.setFixedToolTips();
        data1.set3DRepresentation();
        data1.addValue(20,"A1");
        data1.addValue(40,"A2");
        data1.addValue(50,"A3");
        data1.addValue(10,"A4");
        
        chart.addGraph(data1);
        
        PieGraphDataSet data2 = new PieGraphDataSet("2-D Pie 2.");
        
        // The eight values total 36E6, so A5 at 9E6 is one quarter of the total. A8 is added with
        // a value of 0.
        data2.addValue(4.5E6,"A1");
        data2.addValue(4.5E6,"A2");
        data2.addValue(3E6,"A3");
        data2.addValue(6E6,"A4");
        data2.addValue(9E6,"A5");
        data2.addValue(5E6,"A6");
        data2.addValue(4E6,"A7");
        data2.addValue(0,"A8");
       
        chart2.addGraph(data2);
        
        // The custom tooltip is attached only to data2 on chart2; data1 on chart has no custom
        // tooltip provider. The text is "ZZZZ + " followed by the piece's percent and a "%" sign.
        chart2.setToolTipsProvider(data2, new PieGraphToolTipProvider() {
            
            @Override
            public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
                return "ZZZZ + " + piece.getPercent() + "%";
            }
        });
        
        legendCreator.updateLegend();
        
        chart2.addSelectionListener(data2, new PieGraphSelectionListener() {
            public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
                // The listener ignores its arguments and reprints chart2's whole current
                // selection. For each selected data set it prints one line: the set's name, then
                // each selected piece as its name and its percent.
                for(PieGraphChart.PieSelectedPieces s : chart2.getSelection()){
                    StringBuilder values = new StringBuilder(s.getDataSet().getName());
                    for(PieGraphDataSet.PiePiece p : s.getSelectedPieces()){
                        // The percent is rounded to two decimals. For example, 8.3333 times 100
                        // gives 833.33, Math.round makes that 833, and dividing by 100.0 gives
                        // 8.33.
                        values.append(" [").append(p.getName()).append(' ').append(Math.round(p.getPercent() * 100) / 100.0).append(']');
                    }
                    System.out.println(values);
                }
                // A dashed line closes the output of each selection event.
                System.out.println("--------------------------");
            }
        });
        
    }
    
}
