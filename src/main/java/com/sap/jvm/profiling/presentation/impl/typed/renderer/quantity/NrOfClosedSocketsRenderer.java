/*
 * Renders the number of closed sockets as a quantity column on the shared quantity base. The
 * constructor sets up the factor table and four tooltip formats. The overrides supply the largest
 * closed-socket count held by the entry context and a three-line tooltip describing a difference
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
 * Renderer for the number of closed sockets.
 */
public final class NrOfClosedSocketsRenderer extends QuantityBasedRenderer {
  /**
   * Uses a single multiplier of 1 with the 1-2-5 steps from NrOfObjectsRenderer.getFactors, under
   * the key nrOfClosedSockets.
   */
  public NrOfClosedSocketsRenderer ( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfClosedSockets", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // The four formats cover, in order, the plain count and the shares of the snapshot, the view
    // and the root, with {0} taking the value.
    setToolTipTexts( I18n.___2( "{0} closed sockets" ), I18n.___2( "{0} of the snapshot''s closed sockets" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s closed sockets" ), I18n.___2( "{0} of the root''s closed sockets" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * A null context yields zero instead of calling getMaxClosedSockets.
   */
  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    if( context != null ) {
      return context.getMaxClosedSockets();
    }

    return 0;
  }

  @Override
  protected String getDiffToolTip( final Difference entry, final long base, final long diff, final double percentage, final EntryContext context,
                                   final ColumnContext columContext ) {
    // The diff starts the tooltip. The percentage of the other view and the other view's base
    // count follow on separate lines, each formatted short and exact.
    StringBuilder result = new StringBuilder( getQuantityShortAndExact( diff, context, columContext ) );

    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.__( "Percentage", "{0} of the other view's closed sockets", getPercentageString( percentage ) ) );
    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.___3( "{0} closed sockets in the other view", getQuantityShortAndExact( base, context, columContext ) ) ); //$NON-NLS-1$

    return result.toString();
  }
}
