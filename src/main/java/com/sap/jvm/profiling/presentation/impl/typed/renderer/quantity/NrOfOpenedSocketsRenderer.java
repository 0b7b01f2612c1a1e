/*
 * Renders the number of opened sockets as a quantity column on the shared quantity base. The
 * constructor sets up the factor table and tooltip formats. The overrides supply the largest
 * opened-socket count held by the entry context and a three-line tooltip describing a difference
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
 * Renderer for the number of opened sockets.
 */
public final class NrOfOpenedSocketsRenderer extends QuantityBasedRenderer {
  /**
   * A single multiplier of 1 is paired with the 1-2-5 steps from NrOfObjectsRenderer.getFactors
   * under the key nrOfOpenedSockets.
   */
  public NrOfOpenedSocketsRenderer( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfOpenedSockets", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // Formats are passed as plain count, snapshot share, view share and root share, with {0}
    // taking the value.
    setToolTipTexts( I18n.___2( "{0} opened sockets" ), I18n.___2( "{0} of the snapshot''s opened sockets" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s opened sockets" ), I18n.___2( "{0} of the root''s opened sockets" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Gives zero when the context is null, so getMaxOpenedSockets runs only on a real context.
   */
  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    if( context != null ) {
      return context.getMaxOpenedSockets();
    }

    return 0;
  }

  @Override
  protected String getDiffToolTip( final Difference entry, final long base, final long diff, final double percentage, final EntryContext context,
                                   final ColumnContext columContext ) {
    // Builds three newline-separated lines: the diff, its percentage of the other view, and the
    // base count in the other view. Both counts use short-and-exact formatting.
    StringBuilder result = new StringBuilder( getQuantityShortAndExact( diff, context, columContext ) );

    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.__( "Percentage", "{0} of the other view's opened sockets", getPercentageString( percentage ) ) );
    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.___3( "{0} opened sockets in the other view", getQuantityShortAndExact( base, context, columContext ) ) ); //$NON-NLS-1$

    return result.toString();
  }
}
