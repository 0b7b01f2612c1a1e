package com.sap.jvm.profiling.ui.graph.axes;

/**
 * 
 * Interface to be implemented by providers of captions that are responsible
 * for the text on the axes of graphs,. The methods of this interface return a
 * caption for one scale unit. For example: 10 is converted to 10 Mb
 */
public interface LineGraphAxisCaptionProvider {

    /**
     * Parameter tells information about the <code>GraphAxisModel</code> of graph that
     * triggers this call. This information can be used to make sure, that no
     * two identical captions are returned by the provider.
     * 
     * @param scale_unit_value
     *            value of the scale unit for which the caption should be
     *            returned.
     * @param raster_size
     *            difference between the value of the scale unit and it's
     *            predecessor on the axis of the scale unit.
     * @param axis_min_value
     *            minimum axis value on the axis of this scale unit
     * @param axis_max_value
     *            maximum axis value on the axis of this scale unit
     * @return a string used the text of the scale unit.
     */
    String provideScaleUnitCaption(double scale_unit_value, double raster_size,
            double axis_min_value, double axis_max_value);
}
