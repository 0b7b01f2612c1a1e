/*
 * Checks that a duration axis takes its tick values as milliseconds: the 5000 tick on a 0 to 10000
 * axis with 1000 steps must read the same as the formatter's text for that duration with seconds
 * always shown.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;

import org.junit.Test;

/**
 * Axis labels of a graph over durations in milliseconds.
 */
public class DurationRendererTest {

    @Test
    public void axisLabelsReadMilliseconds() {
        DurationRenderer renderer = new DurationRenderer(new XmlModelViewer(), new RendererThemeImpl(new OSThemeSpec()));

        // The 5000 ms tick of an axis with 1000 ms steps.
        String label = renderer.getAxisModel().getTickLabel(5000, 1000, 0, 10000);

        // 5000 ms times 1,000,000 gives the 5000000000 passed here, so the formatter is given the
        // same duration in nanoseconds.
        assertEquals(new DurationFormatter(DurationFormat.ALWAYS_SECONDS).getDurationAsString(5000000000L), label);
    }
}
