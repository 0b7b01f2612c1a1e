/*
 * Renders operations per second as a quantity column. The shared base gets a per-second unit label
 * from I18n, a multiplier of 1 and the 1-2-5 factor steps from NrOfObjectsRenderer.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for number of operations per second.
 */
public class NrOfOperationsPerSecondRenderer extends QuantityBasedRenderer {
  public NrOfOperationsPerSecondRenderer( ModelViewer viewer, RendererThemeImpl theme ) {
    // Only the constructor is defined, so this renderer sets no tooltip texts or context maximum
    // of its own.
    super( viewer, theme, new String[] { I18n.__( "Unit|number of operations per second", "/s" ) }, //$NON-NLS-1$ //$NON-NLS-2$
           new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfOperationsPerSecond", 0 ); //$NON-NLS-1$
  }
}
