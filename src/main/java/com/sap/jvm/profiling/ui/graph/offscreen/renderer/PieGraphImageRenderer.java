/*
 * Builds pie charts for offscreen image rendering. Each createChart call passes the given Renderer
 * and the stored column count to a new PieGraphChart.
 */
package com.sap.jvm.profiling.ui.graph.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public class PieGraphImageRenderer extends GraphImageRenderer<PieGraphChart>{

    private int columns;
    
    /**
     * Uses a single column.
     */
    public PieGraphImageRenderer(int width, int height) {
        this(width, height, 1);
    }
    
    public PieGraphImageRenderer(int width, int height, int colums){
        super(width, height);
        this.columns = colums;
    }
    
    @Override
    protected PieGraphChart createChart(Renderer source) {
        return new PieGraphChart(source, columns);
    }

}
