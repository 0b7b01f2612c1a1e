package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for the blocked events per second.
 */
public class NrOfBlockedEventsPerSecondRenderer extends QuantityBasedRenderer {

  /**
   * Create a new instance of {@link NrOfBlockedEventsPerSecondRenderer}.
   * @param viewer  the viewer this is created for
   * @param theme   the viewer theme this is created for
   */
  public NrOfBlockedEventsPerSecondRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // There is one unit with divisor 1, so values are never scaled into a larger unit. Format 0 is
    // the same code ByteBasedRenderer uses for NO_UNIT.
    super(viewer, theme,
          new String[] { I18n.__("Unit|number of blocked events per second", "/s") },
          new long[] { 1 }, 
          new long[][] { NrOfObjectsRenderer.getFactors() }, 
          "nrOfBlockedEventsPerSecond", 0);
  }

}
