/*
 * Renders counts of monitor blocked events as a plain number, using a single unit with factor 1
 * and empty text and the step factors borrowed from NrOfObjectsRenderer. The constructor also
 * installs four tool tip templates, and the difference tool tip is assembled here line by line.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for number of blocked events.
 */
public final class NrOfBlockedEventsRenderer extends QuantityBasedRenderer {
  /**
   * Create a new instance of {@link NrOfBlockedEventsRenderer}.
   * @param viewer  the viewer this is created for
   * @param theme   the viewer theme this is created for
   */
  public NrOfBlockedEventsRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // Format identifier 0 is the value ByteBasedRenderer maps NO_UNIT to, so counts are shown
    // without switching to a larger unit.
    super(viewer, theme, new String[] { "" }, new long[] {1}, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfMonitorBlockedEvents", 0);
    
    setToolTipTexts(I18n.___2("{0} monitor blocked events"),
                    I18n.___2("{0} of the snapshot''s monitor blocked events"),
                    I18n.___2("{0} of the view''s monitor blocked events"),
                    I18n.___2("{0} of the root''s monitor blocked events"));
  }

  @Override
  protected String getDiffToolTip(Difference entry, long base, long diff, double percentage, EntryContext context, ColumnContext columContext) {
    // The result has three lines: the difference, the percentage of the other view, and the base
    // count, each formatted short and exact.
    StringBuilder result = new StringBuilder(getQuantityShortAndExact(diff, context, columContext));
    result.append("\n");
    result.append(I18n.__("Percentage", "{0} of the other view's monitor blocked events", getPercentageString(percentage)));
    result.append("\n");
    result.append(I18n.___3("{0} events in the other view in the other view", getQuantityShortAndExact(base, context, columContext)));
    
    return result.toString();
  }
}
