/*
 * Renders invocations per second as a quantity column. The shared base gets a per-second unit
 * label from I18n, a multiplier of 1 and the 1-2-5 factor steps from NrOfObjectsRenderer.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for number of invocations per second.
 */
public class NrOfInvocationsPerSecondRenderer extends QuantityBasedRenderer {
  public NrOfInvocationsPerSecondRenderer( ModelViewer viewer, RendererThemeImpl theme ) {
    // Only the constructor is defined, so tooltips and the context maximum come from
    // QuantityBasedRenderer as inherited.
    super( viewer, theme, new String[] { I18n.__( "Unit|number of invocations per second", "/s" ) }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfInvocationsPerSecond", 0 );  //$NON-NLS-1$//$NON-NLS-2$
  }
}
