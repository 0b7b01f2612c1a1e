/*
 * Renders the number of roundtrips as a quantity column on the shared quantity base. The
 * constructor sets up the factor table and tooltip formats. The overrides supply the largest
 * roundtrip count held by the entry context and the three-line tooltip shown for a difference
 * against another view.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for the number of roundtrips.
 */
public final class NrOfRoundtripsRenderer extends QuantityBasedRenderer {
  /**
   * The 1-2-5 steps from NrOfObjectsRenderer.getFactors are the only factor table, with multiplier
   * 1 and the key nrOfRoundtrips.
   */
  public NrOfRoundtripsRenderer ( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfRoundtrips", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // Formats come in the order plain count, snapshot share, view share and root share, each
    // filling {0} with the value.
    setToolTipTexts( I18n.___2( "{0} roundtrips" ), I18n.___2( "{0} of the snapshot''s roundtrips" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s roundtrips" ), I18n.___2( "{0} of the root''s roundtrips" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Zero stands in for the maximum when no context exists; otherwise getMaxRoundtrips supplies it.
   */
  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    if( context != null ) {
      return context.getMaxRoundtrips();
    }

    return 0;
  }

  @Override
  protected String getDiffToolTip( final Difference entry, final long base, final long diff, final double percentage, final EntryContext context,
                                   final ColumnContext columContext ) {
    // Three newline-joined lines: the diff, its percentage of the other view, then the base count
    // from the other view. Both counts are formatted short and exact.
    StringBuilder result = new StringBuilder( getQuantityShortAndExact( diff, context, columContext ) );

    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.__( "Percentage", "{0} of the other view's roundtrips", getPercentageString( percentage ) ) );
    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.___3( "{0} roundtrips in the other view", getQuantityShortAndExact( base, context, columContext ) ) ); //$NON-NLS-1$

    return result.toString();
  }
}
